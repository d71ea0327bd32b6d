#!/usr/bin/env bash
# Stand-in for the national weather service's site: serves the sample pages of
# stubs/meteorologia/ (/avisos/, /pronostico/, /boletin-especial) with python3's http.server on
# this machine. Point the app at it with -Dmeteorologia.url=http://127.0.0.1:PORT (default 8000).
exec python3 -m http.server "${1:-8000}" --bind 127.0.0.1 --directory "$(dirname "$0")/meteorologia"

package com.example.SAT_SEN;

public final class R {

    private R() {}

    public static final class anim {

        private anim() {}

        public static int slide_in_left = 2130772016;

        public static int slide_in_right = 2130772017;

        public static int slide_out_left = 2130772018;

        public static int slide_out_right = 2130772019;

        public static int slide_up = 2130772020;
    }

    public static final class array {

        private array() {}

        public static int city_list = 2130903040;

        public static int departments_list = 2130903041;

        public static int sound_list = 2130903042;
    }

    public static final class attr {

        private attr() {}

        public static int colorBackground = 2130968828;

        public static int colorOnBackground = 2130968837;
    }

    public static final class color {

        private color() {}

        public static int background = 2131099677;

        public static int background_night = 2131099682;

        public static int colorAccent = 2131099697;

        public static int colorOnBackground = 2131099698;

        public static int colorOnBackground_night = 2131099699;

        public static int colorPrimary = 2131099700;

        public static int colorPrimaryDark = 2131099701;

        public static int orange = 2131100417;

        public static int textPrimary = 2131100438;
    }

    public static final class drawable {

        private drawable() {}

        public static int bocadillodoble = 2131230843;

        public static int edittext_error_background = 2131230876;

        public static int edittext_normal_background = 2131230877;

        public static int fondo = 2131230878;

        public static int ic_launcher_background = 2131230891;

        public static int ic_launcher_foreground = 2131230892;

        public static int ic_notification = 2131230900;

        public static int logo_app = 2131230903;

        public static int logo_app_foreground = 2131230904;

        public static int logo_sen = 2131230905;

        public static int noti_logo = 2131230965;

        public static int tipasen = 2131230980;

        public static int tiposen = 2131230981;

        public static int tiposen3 = 2131230982;
    }

    public static final class id {

        private id() {}

        public static int action_registrationFragment_to_mainFragment = 2131296323;

        public static int action_welcomeFragment_to_registrationFragment = 2131296325;

        public static int alertDetailsTextView = 2131296331;

        public static int alertText = 2131296332;

        public static int alertTitle = 2131296333;

        public static int bgImage = 2131296356;

        public static int boletinSubtitle = 2131296358;

        public static int boletinSubtitle2 = 2131296359;

        public static int boletinText = 2131296360;

        public static int boletinTitle = 2131296361;

        public static int bottom_navigation = 2131296363;

        public static int btnChangeDep = 2131296368;

        public static int btnContinuar = 2131296369;

        public static int bubbleImage = 2131296370;

        public static int citySelector = 2131296388;

        public static int departmentSelector = 2131296420;

        public static int departmentSpinner = 2131296421;

        public static int errorText = 2131296458;

        public static int forecastText = 2131296476;

        public static int forecastTitle = 2131296477;

        public static int fragment_container = 2131296479;

        public static int locationSwitch = 2131296531;

        public static int loginButton = 2131296532;

        public static int logoImageView = 2131296533;

        public static int mainFragment = 2131296536;

        public static int manualText = 2131296537;

        public static int nav_alert = 2131296597;

        public static int nav_boletin = 2131296598;

        public static int nav_forecast = 2131296600;

        public static int nav_graph = 2131296601;

        public static int nav_register = 2131296603;

        public static int otherAlertSound = 2131296639;

        public static int pagweb = 2131296644;

        public static int phoneInput = 2131296655;

        public static int recomText = 2131296665;

        public static int recomTitle = 2131296666;

        public static int recommendationsContainer = 2131296667;

        public static int recommendationsText = 2131296668;

        public static int registerButton = 2131296670;

        public static int registrationFragment = 2131296671;

        public static int registrationSubtitle = 2131296672;

        public static int registrationTitle = 2131296673;

        public static int saveButton = 2131296683;

        public static int saveSoundButton = 2131296684;

        public static int soundButton = 2131296724;

        public static int soundLabel = 2131296725;

        public static int soundSpinnerCold = 2131296726;

        public static int soundSpinnerDayAfter = 2131296727;

        public static int soundSpinnerHeat = 2131296728;

        public static int soundSpinnerToday = 2131296729;

        public static int soundSpinnerTomorrow = 2131296730;

        public static int update_button = 2131296808;

        public static int update_message = 2131296809;

        public static int usernameInput = 2131296811;

        public static int webButton = 2131296821;

        public static int welcomeFragment = 2131296822;
    }

    public static final class layout {

        private layout() {}

        public static int activity_alert_details = 2131492892;

        public static int activity_main = 2131492893;

        public static int activity_settings = 2131492894;

        public static int activity_update = 2131492895;

        public static int activity_welcome = 2131492896;

        public static int fragment_boletin = 2131492913;

        public static int fragment_forecast = 2131492914;

        public static int fragment_login = 2131492915;

        public static int fragment_main = 2131492916;

        public static int fragment_registration = 2131492917;

        public static int fragment_sound = 2131492918;

        public static int fragment_welcome = 2131492919;

        public static int spinner_item = 2131492982;
    }

    public static final class menu {

        private menu() {}

        public static int bottom_nav_menu = 2131623936;
    }

    public static final class mipmap {

        private mipmap() {}

        public static int alert_icon = 2131689472;

        public static int boletin = 2131689473;

        public static int cloud = 2131689474;

        public static int ic_launcher = 2131689475;

        public static int ic_launcher_foreground = 2131689476;

        public static int ic_launcher_round = 2131689477;

        public static int logo_app = 2131689478;

        public static int logo_app_round = 2131689479;

        public static int register = 2131689480;
    }

    public static final class navigation {

        private navigation() {}

        public static int nav_graph = 2131755008;
    }

    public static final class raw {

        private raw() {}

        public static int alarma = 2131886080;

        public static int bottles = 2131886081;

        public static int can = 2131886082;

        public static int error = 2131886083;

        public static int frog = 2131886084;

        public static int level_up = 2131886085;

        public static int level_up_2 = 2131886086;

        public static int level_up_3 = 2131886087;

        public static int notification_1 = 2131886088;

        public static int notification_10 = 2131886089;

        public static int notification_11 = 2131886090;

        public static int notification_12 = 2131886091;

        public static int notification_2 = 2131886092;

        public static int notification_3 = 2131886093;

        public static int notification_4 = 2131886094;

        public static int notification_5 = 2131886095;

        public static int notification_6 = 2131886096;

        public static int notification_7 = 2131886097;

        public static int notification_8 = 2131886098;

        public static int notification_9 = 2131886099;

        public static int siren_alert = 2131886100;

        public static int song_of_storms = 2131886101;
    }

    public static final class string {

        private string() {}

        public static int already_have_account = 2131951643;

        public static int app_name = 2131951645;

        public static int check_weather = 2131951663;

        public static int city = 2131951664;

        public static int climate_info = 2131951666;

        public static int complete_all_fields = 2131951687;

        public static int department = 2131951690;

        public static int enter_user_and_phone = 2131951693;

        public static int guarani = 2131951699;

        public static int login_button = 2131951705;

        public static int login_successful = 2131951706;

        public static int logo_description = 2131951707;

        public static int logout_button = 2131951708;

        public static int no_weather_data = 2131951812;

        public static int phone_hint = 2131951821;

        public static int register_button = 2131951824;

        public static int register_button_text = 2131951825;

        public static int registration_successful = 2131951826;

        public static int select_city = 2131951831;

        public static int select_city_prompt = 2131951832;

        public static int spanish = 2131951836;

        public static int username_hint = 2131951841;

        public static int weather_info = 2131951842;
    }

    public static final class style {

        private style() {}

        public static int ActionBarOrange = 2132017152;

        public static int ActionBarTitleText = 2132017153;

        public static int SpinnerTextStyle = 2132017560;

        public static int Theme_SAT_SEN = 2132017786;

        public static int Theme_SAT_SEN_NoActionBar = 2132017787;
    }

    public static final class xml {

        private xml() {}

        public static int backup_rules = 2132148224;

        public static int data_extraction_rules = 2132148225;
    }
}

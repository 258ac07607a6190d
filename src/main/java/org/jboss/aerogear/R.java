package org.jboss.aerogear;

public final class R {
    public static final class attr {
    }

    public static final class color {
        public static final int common_action_bar_splitter = 2131296258;
    }

    public static final class drawable {
    }

    public static final class id {
        public static final int none = 2131492866;
        public static final int progress_bar = 2131492984;
        public static final int web_oauth = 2131493092;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131361792;
    }

    public static final class layout {
        public static final int oauth_web_view = 2130903109;
    }

    public static final class string {
        public static final int common_google_play_services_enable_button = 2131034113;
        public static final int common_google_play_services_enable_text = 2131034114;
        public static final int common_google_play_services_enable_title = 2131034115;
        public static final int common_google_play_services_install_button = 2131034116;
        public static final int common_google_play_services_install_text_phone = 2131034117;
        public static final int common_google_play_services_install_text_tablet = 2131034118;
        public static final int common_google_play_services_install_title = 2131034119;
        public static final int common_google_play_services_invalid_account_text = 2131034120;
        public static final int common_google_play_services_invalid_account_title = 2131034121;
        public static final int common_google_play_services_network_error_text = 2131034122;
        public static final int common_google_play_services_network_error_title = 2131034123;
        public static final int common_google_play_services_unknown_issue = 2131034131;
        public static final int common_google_play_services_unsupported_text = 2131034132;
        public static final int common_google_play_services_unsupported_title = 2131034133;
        public static final int common_google_play_services_update_button = 2131034134;
        public static final int common_google_play_services_update_text = 2131034135;
        public static final int common_google_play_services_update_title = 2131034136;
        public static final int common_signin_button_text = 2131034141;
        public static final int common_signin_button_text_long = 2131034142;
        public static final int lib_name = 2131034368;
    }

    public static final class styleable {
    }

    public static final class style {
        public static final int DialogFragmentStyle = 2131165190;
    }
}

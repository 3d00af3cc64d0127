package com.syrito.bbrinstaller;

public final class R {
    public static final class xml {
        public static final int network_security_config = 2131034112;
    }

    public static final class string {
        public static final int about_mod = 2130968576;
        public static final int all_games = 2130968577;
        public static final int allow_go = 2130968578;
        public static final int allow_message = 2130968579;
        public static final int allow_title = 2130968580;
        public static final int app_name = 2130968581;
        public static final int back = 2130968582;
        public static final int bad_checksum = 2130968583;
        public static final int before_install_continue = 2130968584;
        public static final int before_install_dont_show = 2130968585;
        public static final int before_install_message = 2130968586;
        public static final int before_install_title = 2130968587;
        public static final int beta_chip = 2130968588;
        public static final int beta_chip_short = 2130968589;
        public static final int beta_note = 2130968590;
        public static final int cannot_open = 2130968591;
        public static final int chip_64bit = 2130968592;
        public static final int chip_featured = 2130968593;
        public static final int chip_installed = 2130968594;
        public static final int chip_mod = 2130968595;
        public static final int chip_paused = 2130968596;
        public static final int chip_working = 2130968597;
        public static final int community = 2130968598;
        public static final int download_failed = 2130968599;
        public static final int download_install = 2130968600;
        public static final int download_reinstall = 2130968601;
        public static final int downloading = 2130968602;
        public static final int featured = 2130968603;
        public static final int footer = 2130968604;
        public static final int good_to_know = 2130968605;
        public static final int install = 2130968606;
        public static final int install_cancelled = 2130968607;
        public static final int install_conflict = 2130968608;
        public static final int install_done = 2130968609;
        public static final int install_failed = 2130968610;
        public static final int installing = 2130968611;
        public static final int language = 2130968612;
        public static final int load_failed = 2130968613;
        public static final int loading = 2130968614;
        public static final int mod_size = 2130968615;
        public static final int no_mods = 2130968616;
        public static final int no_space = 2130968617;
        public static final int no_storage = 2130968618;
        public static final int open = 2130968619;
        public static final int pause = 2130968620;
        public static final int pill_get = 2130968621;
        public static final int pill_installed = 2130968622;
        public static final int pill_resume = 2130968623;
        public static final int pill_working = 2130968624;
        public static final int poster_meta = 2130968625;
        public static final int progress_download = 2130968626;
        public static final int progress_install = 2130968627;
        public static final int progress_paused = 2130968628;
        public static final int refresh = 2130968629;
        public static final int refresh_failed = 2130968630;
        public static final int reinstall = 2130968631;
        public static final int resume_download = 2130968632;
        public static final int screenshots = 2130968633;
        public static final int stat_build = 2130968634;
        public static final int stat_build_value = 2130968635;
        public static final int stat_download = 2130968636;
        public static final int stat_installed = 2130968637;
        public static final int state_downloaded = 2130968638;
        public static final int state_installed = 2130968639;
        public static final int state_not_installed = 2130968640;
        public static final int state_other = 2130968641;
        public static final int state_paused = 2130968642;
        public static final int store_subtitle = 2130968643;
        public static final int store_title = 2130968644;
        public static final int store_updated = 2130968645;
        public static final int uninstall = 2130968646;
        public static final int uninstall_message = 2130968647;
        public static final int uninstall_original_first = 2130968648;
        public static final int uninstall_original_message = 2130968649;
        public static final int uninstall_title = 2130968650;
        public static final int verifying = 2130968651;
        public static final int version_line = 2130968652;
        public static final int waiting_confirm = 2130968653;
        public static final int website_missing = 2130968654;
        public static final int website_visit = 2130968655;
        public static final int welcome_button = 2130968656;
        public static final int welcome_message = 2130968657;
        public static final int welcome_title = 2130968658;
        public static final int whats_included = 2130968659;
        public static final int whatsapp_body = 2130968660;
        public static final int whatsapp_join = 2130968661;
        public static final int whatsapp_join_community = 2130968662;
        public static final int whatsapp_missing = 2130968663;
        public static final int whatsapp_title = 2130968664;
    }

    public static final class mipmap {
        public static final int ic_launcher = 2130903040;
    }

    public static final class font {
        public static final int bbr_title = 2130837504;
        public static final int inter_bold = 2130837505;
        public static final int inter_regular = 2130837506;
    }

    public static final class drawable {
        public static final int app_logo = 2130771968;
        public static final int ic_whatsapp = 2130771969;
        public static final int logo = 2130771970;
    }
}

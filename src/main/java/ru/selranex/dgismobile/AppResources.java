/*
 * Maps symbolic names to int resource identifiers, grouped by kind into static nested holder
 * classes such as color, layout and string. Each nested class only holds public static int fields
 * and a private constructor, so callers read values as AppResources.group.name and never create an
 * instance. The fields are not final, so they are not compile-time constants: Java rejects them as
 * switch case labels and annotation values, and every read takes the value current at run time.
 * The numbers rise in field order within each group, but they are not contiguous across the whole
 * class.
 */
package ru.selranex.dgismobile;

/**
 * Outer holder marked final with a private constructor; it has no instance state and no methods,
 * and exists only to scope the nested groups under one name.
 */
public final class AppResources {

    /**
     * Blocks instantiation, since every member is static and an instance would carry nothing.
     */
    private AppResources() {}

    /**
     * Ids for array entries; each field holds the identifier used to look an array up, not the
     * array's contents.
     */
    public static final class array {
        /**
         * Values rise in field order but skip numbers (2130903042, 2130903046 and 2130903048 are
         * absent), so code must not step from one id to the next by adding 1.
         */
        public static int android_wear_capabilities = 2130903040;
        public static int bundled_libs = 2130903041;
        public static int com_google_firebase_crashlytics_build_ids_arch = 2130903043;
        public static int com_google_firebase_crashlytics_build_ids_build_id = 2130903044;
        public static int com_google_firebase_crashlytics_build_ids_lib = 2130903045;
        public static int load_local_libs = 2130903047;
        public static int qt_libs = 2130903049;
        public static int qt_sources = 2130903050;

        /**
         * Same private-constructor pattern as the outer class; each nested group repeats it so
         * none can be instantiated.
         */
        private array() {}
    }

    /**
     * Holds one id for a boolean entry; the field type is int, so the stored number is a lookup
     * key and not the boolean itself.
     */
    public static final class bool {
        /**
         * Being an int, this cannot stand in a Java condition directly; the true or false value
         * must be resolved through this id. A nonzero value here says nothing about the flag's
         * state.
         */
        public static int tracer_is_disabled = 2131034123;

        private bool() {}
    }

    /**
     * Ids for color entries; each int is a lookup key, not a packed color value, so it must not be
     * passed where an ARGB int is expected.
     */
    public static final class color {
        /**
         * Fields in this group are ordered by name under a case-sensitive sort, with uppercase
         * letters before lowercase, so blackGrey (2131099687) comes after black91 (2131099686),
         * and the ids follow that same order.
         */
        public static int background_o2 = 2131099684;
        public static int black = 2131099685;
        public static int black91 = 2131099686;
        public static int blackGrey = 2131099687;
        public static int button_primary_brand = 2131099705;
        public static int button_secondary = 2131099706;
        public static int darkGrey = 2131099774;
        public static int firebase_default_notification = 2131099828;
        public static int geopay_background = 2131099831;
        public static int geopay_drag_handler_background = 2131099832;
        public static int geopay_icon = 2131099833;
        public static int geopay_retry_button_background = 2131099834;
        public static int geopay_retry_button_text = 2131099835;
        public static int geopay_text = 2131099836;
        public static int grey = 2131099838;
        public static int icons_accent_brand = 2131099841;
        public static int icons_accent_subtle = 2131099842;
        public static int icons_primary = 2131099843;
        public static int logo_green = 2131099845;
        public static int logo_yellow = 2131099846;
        /**
         * The numbers jump here from 2131099846 (logo_yellow) to 2131100260, so nearby names do
         * not imply nearby ids; treat each field as an opaque key.
         */
        public static int marigold = 2131100260;
        public static int neutral_background = 2131100472;
        public static int nightlight = 2131100473;
        public static int notification_action = 2131100474;
        public static int notification_color = 2131100476;
        public static int notification_progress_filled_color = 2131100479;
        public static int notification_progress_not_filled_color = 2131100480;
        public static int notification_text_color = 2131100481;
        public static int otello_background = 2131100483;
        public static int otello_button_text = 2131100484;
        public static int otello_nav_bar = 2131100485;
        public static int otello_status_bar = 2131100486;
        public static int otello_sub_text = 2131100487;
        public static int otello_text = 2131100488;
        /**
         * Everything after marigold keeps rising in name order (signature_gray 2131100509,
         * splash_background_light 2131100510), with further gaps such as the one up to sylvan at
         * 2131100519.
         */
        public static int signature_gray = 2131100509;
        public static int splash_background_light = 2131100510;
        public static int status_bar = 2131100511;
        public static int surface_o2 = 2131100512;
        public static int sylvan = 2131100519;
        public static int text_primary = 2131100520;
        public static int tundra = 2131100523;
        public static int white = 2131100526;

        private color() {}
    }

    /**
     * Ids for dimension entries; each holds a lookup key, not a size in pixels or density units,
     * so the number must be resolved before it is used in layout math.
     */
    public static final class dimen {
        public static int compact_notification_images_height = 2131165310;
        public static int compact_notification_images_width = 2131165311;
        /**
         * The two collapsed-edge fields differ only by the _before_s suffix and have adjacent ids
         * (2131166058 and 2131166059); the caller chooses between them, since nothing here picks
         * one automatically.
         */
        public static int progress_bar_collapsed_screen_edges_distance_before_s = 2131166058;
        public static int progress_bar_collapsed_screen_edges_distance_s = 2131166059;
        public static int progress_bar_container_height = 2131166060;
        public static int progress_bar_indicator_height = 2131166061;
        /**
         * Each _24 variant is a separate entry with its own id, one above its plain counterpart
         * (indicator_height 2131166061, indicator_height_24 2131166062); they are never aliases of
         * each other.
         */
        public static int progress_bar_indicator_height_24 = 2131166062;
        public static int progress_bar_indicator_margin = 2131166063;
        public static int progress_bar_indicator_margin_24 = 2131166064;
        public static int progress_bar_indicator_width = 2131166065;
        public static int progress_bar_indicator_width_24 = 2131166066;
        /**
         * The 4dp and 6dp line heights are two separate keys; the suffix is part of the name only,
         * and the int stored is still an opaque id.
         */
        public static int progress_bar_line_height_4dp = 2131166067;
        public static int progress_bar_line_height_6dp = 2131166068;
        public static int progress_bar_radius = 2131166069;
        public static int progress_bar_to_icon_spacing = 2131166070;
        /**
         * The spacing ids jump from 2131166070 to 2131166085, another gap showing that ids are not
         * dense.
         */
        public static int spacing_2 = 2131166085;
        public static int spacing_3 = 2131166086;
        public static int subtitle_font_smaller = 2131166087;

        private dimen() {}
    }

    /**
     * Ids for drawable entries; every value is a lookup key for an image resource.
     */
    public static final class drawable {
        public static int aa_ic_close = 2131230840;
        public static int aa_ic_whereami = 2131230841;
        public static int aa_ic_zoom_in = 2131230842;
        public static int aa_ic_zoom_out = 2131230843;
        public static int cat = 2131230940;
        public static int cursor = 2131230981;
        public static int cursor_white = 2131230982;
        public static int dark_round_button = 2131230983;
        /**
         * Each friend_on_the_way image has a separate _splash twin with the next id (eyes
         * 2131230990, eyes_splash 2131230991), so swapping one for the other means choosing a
         * different field, not adjusting a number.
         */
        public static int friend_on_the_way_eyes = 2131230990;
        public static int friend_on_the_way_eyes_splash = 2131230991;
        public static int friend_on_the_way_hand = 2131230992;
        public static int friend_on_the_way_hand_splash = 2131230993;
        public static int friend_on_the_way_heart = 2131230994;
        public static int friend_on_the_way_heart_splash = 2131230995;
        public static int geopay_close_button_background = 2131230998;
        public static int geopay_close_icon = 2131230999;
        public static int geopay_drag_handle_background = 2131231000;
        public static int geopay_error_image = 2131231001;
        public static int icon_arrow_left = 2131231054;
        public static int icon_back = 2131231055;
        public static int icon_bg_navigation_indicator = 2131231056;
        /**
         * Navigation indicator icons come in plain and _fg pairs for some modes;
         * icon_bicycle_fg_navigation_indicator (2131231057) sorts before
         * icon_bicycle_navigation_indicator (2131231058) because the underscore-f prefix orders
         * first in name order.
         */
        public static int icon_bicycle_fg_navigation_indicator = 2131231057;
        public static int icon_bicycle_navigation_indicator = 2131231058;
        /**
         * No _fg twin exists for the car indicator in this group, unlike bicycle, pedestrian and
         * scooter, so code that builds pairs per mode has no foreground id for car.
         */
        public static int icon_car_navigation_indicator = 2131231059;
        public static int icon_close = 2131231060;
        public static int icon_launcher_monochrome = 2131231061;
        public static int icon_navigation_finished = 2131231062;
        /**
         * Distinct from id.notification_icon (2131427738) and layout.notification_icon
         * (2131624079): the same words in different groups give unrelated numbers, so the group a
         * field is read from matters.
         */
        public static int icon_notification = 2131231063;
        public static int icon_pedestrian_fg_navigation_indicator = 2131231064;
        public static int icon_pedestrian_navigation_indicator = 2131231065;
        public static int icon_reload = 2131231066;
        public static int icon_scooter_fg_navigation_indicator = 2131231067;
        public static int icon_scooter_navigation_indicator = 2131231068;
        public static int logo = 2131231073;
        public static int navigation_finished_splash = 2131231134;
        public static int parking_payment_close_button_background = 2131231150;
        public static int parking_payment_drag_handle_background = 2131231151;
        public static int pin_logo = 2131231152;
        /**
         * The cursor and its _dark variant are two entries with adjacent ids; no theme switching
         * happens in this class.
         */
        public static int polaris_cursor = 2131231153;
        public static int polaris_cursor_dark = 2131231154;
        public static int progress_bar_drawable = 2131231157;
        /**
         * Filled and not-filled progress lines each come in 4dp and 6dp variants, four keys in
         * all, matching the two line-height entries in dimen by name only.
         */
        public static int progress_filled_line_4dp = 2131231158;
        public static int progress_filled_line_6dp = 2131231159;
        public static int progress_not_filled_line_4dp = 2131231160;
        public static int progress_not_filled_line_6dp = 2131231161;
        public static int round_button = 2131231162;
        public static int salute_settings = 2131231163;
        public static int shortcut_favorites = 2131231164;
        public static int shortcut_home = 2131231165;
        public static int shortcut_search = 2131231166;
        public static int shortcut_work = 2131231167;
        public static int signature_2gis = 2131231168;
        public static int transparent_pixel = 2131231172;

        private drawable() {}
    }

    /**
     * Ids for font entries; the two fields hold lookup keys, not loaded typefaces.
     */
    public static final class font {
        public static int sb_sans_text_regular = 2131296256;
        public static int sb_sans_text_semibold = 2131296257;

        private font() {}
    }

    /**
     * Ids for view identifiers; these keys name views inside layouts and are unrelated to the
     * layout ids below, even when the words match.
     */
    public static final class id {
        /**
         * action1 and action2 are consecutive (2131427377, 2131427378), but their numbers carry no
         * meaning beyond identity.
         */
        public static int action1 = 2131427377;
        public static int action2 = 2131427378;
        /**
         * Shares its name with nothing in string, whose app-name fields all carry a suffix, so
         * id.app_name is not the key for any application name text.
         */
        public static int app_name = 2131427416;
        public static int backButton = 2131427425;
        public static int closeButton = 2131427467;
        public static int collapsed_progress_bar = 2131427471;
        public static int dragHandle = 2131427533;
        public static int errorBackground = 2131427553;
        public static int errorImage = 2131427554;
        public static int errorSubtitle = 2131427555;
        public static int errorTitle = 2131427556;
        public static int finished_notification_root_collapsed = 2131427565;
        public static int finished_notification_root_expanded = 2131427566;
        public static int frame_layout_id = 2131427578;
        public static int friend_avatar = 2131427579;
        public static int friend_on_the_way_layout_root_collapsed = 2131427580;
        public static int friend_on_the_way_layout_root_expanded = 2131427581;
        /**
         * Geopay and parking views use parallel field sets (close button, no-internet error,
         * server error, progress bar, web view), each with its own id; code handling both must
         * pick from the right set.
         */
        public static int geopayCloseButton = 2131427584;
        public static int geopayNoInternetError = 2131427585;
        public static int geopayProgressBar = 2131427586;
        public static int geopayServerError = 2131427587;
        public static int geopayWebView = 2131427588;
        public static int header = 2131427597;
        /**
         * Same name as layout.heights_image, yet this value is 2131427600 and the layout one is
         * 2131624013; mixing them up passes a view key where a layout key is expected.
         */
        public static int heights_image = 2131427600;
        public static int longtext_toast_layout_id = 2131427644;
        public static int mainGeopayLayout = 2131427646;
        public static int mainLayout = 2131427647;
        public static int mainMiniAppsLayout = 2131427648;
        public static int mainParkingLayout = 2131427649;
        public static int mainSmartAppLayout = 2131427650;
        public static int miniAppProgressBar = 2131427681;
        public static int miniAppsView = 2131427682;
        public static int navBar = 2131427716;
        public static int navBarText = 2131427717;
        public static int navigation_root_collapsed = 2131427725;
        public static int navigation_root_expanded = 2131427726;
        public static int notification_icon = 2131427738;
        public static int notification_image = 2131427739;
        public static int notification_progress_view = 2131427742;
        public static int notification_subtitle = 2131427743;
        /**
         * notification_text (2131427744) and notification_title (2131427745) are adjacent but
         * separate keys; the wider text field sits two ids below notification_title.
         */
        public static int notification_text = 2131427744;
        public static int notification_title = 2131427745;
        public static int parkingCloseButton = 2131427775;
        public static int parkingNavBarLayout = 2131427776;
        public static int parkingNoInternetError = 2131427777;
        public static int parkingProgressBar = 2131427778;
        public static int parkingServerError = 2131427779;
        public static int parkingWebView = 2131427780;
        public static int progressBar = 2131427792;
        public static int progress_bar_indicator_24dp = 2131427794;
        public static int progress_bar_indicator_40dp = 2131427795;
        public static int progress_base_center = 2131427796;
        public static int progress_base_left = 2131427797;
        public static int progress_base_right = 2131427798;
        /**
         * retryBtn (2131427806) and retryButton (2131427807) are two different keys; a lookup with
         * one will not find a view tagged with the other.
         */
        public static int retryBtn = 2131427806;
        public static int retryButton = 2131427807;
        public static int signature_bottom_layout = 2131427849;
        public static int signature_view = 2131427850;
        /**
         * The smart-app views form a third parallel set beside geopay and parking, with their own
         * back button and error content ids.
         */
        public static int smartAppBackButton = 2131427858;
        public static int smartAppErrorContent = 2131427859;
        public static int smartAppProgressBar = 2131427860;
        public static int smartAppWebView = 2131427861;
        public static int splash_layout = 2131427871;
        public static int splash_wrapper_layout = 2131427872;
        public static int surfaceView = 2131427895;
        public static int text = 2131427911;
        public static int title = 2131427928;
        public static int titleText = 2131427930;
        public static int two_gis_logo = 2131427945;
        /**
         * webView and webViewLayout are separate keys; the first names a view and the second a
         * container, and their ids differ by 1.
         */
        public static int webView = 2131427983;
        public static int webViewLayout = 2131427984;

        private id() {}
    }

    /**
     * Holds one id for an integer entry; the stored number is the lookup key, not the integer it
     * refers to.
     */
    public static final class integer {
        public static int com_vk_sdk_AppId = 2131492873;

        private integer() {}
    }

    /**
     * Ids for layout entries; each key selects a whole layout to inflate, not a single view.
     */
    public static final class layout {
        /**
         * Dark variants are separate layouts (dark_splash_logo 2131623978 versus splash_logo
         * 2131624231); no shared base id links a dark layout to its light one.
         */
        public static int dark_pip_splash_logo = 2131623977;
        public static int dark_splash_logo = 2131623978;
        public static int dark_splash_only_logo = 2131623979;
        public static int dark_web_activity = 2131623980;
        /**
         * Collapsed and expanded bodies and notifications each have their own layout key, and the
         * three families (finished, friend_on_the_way, navigation) repeat that pattern.
         */
        public static int finished_collapsed_body = 2131623999;
        public static int finished_expanded_body = 2131624000;
        public static int finished_notification_collapsed = 2131624001;
        public static int finished_notification_expanded = 2131624002;
        public static int fragment_geopay = 2131624003;
        public static int fragment_mini_apps = 2131624004;
        public static int fragment_otello_smartapp = 2131624005;
        public static int fragment_parking_payment = 2131624006;
        public static int friend_on_the_way_collapsed_body = 2131624007;
        public static int friend_on_the_way_expanded_body = 2131624008;
        public static int friend_on_the_way_notification_collapsed = 2131624009;
        public static int friend_on_the_way_notification_expanded = 2131624010;
        public static int geopay_no_internet_error = 2131624011;
        public static int geopay_server_error = 2131624012;
        public static int heights_image = 2131624013;
        public static int longtext_toast = 2131624017;
        public static int navigation_indicator_24dp = 2131624071;
        public static int navigation_indicator_40dp = 2131624072;
        public static int navigation_notification_collapsed = 2131624073;
        public static int navigation_notification_expanded = 2131624074;
        public static int notification_actions = 2131624077;
        public static int notification_header = 2131624078;
        public static int notification_icon = 2131624079;
        public static int pip_splash_logo = 2131624098;
        public static int pretty_progress_bar = 2131624115;
        /**
         * The 101 progress layouts run from 2131624116 to 2131624216 with no gaps, but in name
         * order, not numeric order: progress_1 is 2131624117, progress_10 is 2131624118 and
         * progress_100 is 2131624119. So progress_0 + 2 gives the progress_10 layout, not
         * progress_2; mapping a percentage to its layout needs the named field or a lookup table.
         */
        public static int progress_0 = 2131624116;
        public static int progress_1 = 2131624117;
        public static int progress_10 = 2131624118;
        /**
         * progress_100 sits between progress_10 and progress_11 under that name sort, so the
         * highest percentage does not have the highest id.
         */
        public static int progress_100 = 2131624119;
        public static int progress_11 = 2131624120;
        public static int progress_12 = 2131624121;
        public static int progress_13 = 2131624122;
        public static int progress_14 = 2131624123;
        public static int progress_15 = 2131624124;
        public static int progress_16 = 2131624125;
        public static int progress_17 = 2131624126;
        public static int progress_18 = 2131624127;
        public static int progress_19 = 2131624128;
        /**
         * progress_2 (2131624129) comes right after progress_19 (2131624128), showing how the
         * ordering jumps once the two-character names starting with 1 run out.
         */
        public static int progress_2 = 2131624129;
        public static int progress_20 = 2131624130;
        public static int progress_21 = 2131624131;
        public static int progress_22 = 2131624132;
        public static int progress_23 = 2131624133;
        public static int progress_24 = 2131624134;
        public static int progress_25 = 2131624135;
        public static int progress_26 = 2131624136;
        public static int progress_27 = 2131624137;
        public static int progress_28 = 2131624138;
        public static int progress_29 = 2131624139;
        public static int progress_3 = 2131624140;
        public static int progress_30 = 2131624141;
        public static int progress_31 = 2131624142;
        public static int progress_32 = 2131624143;
        public static int progress_33 = 2131624144;
        public static int progress_34 = 2131624145;
        public static int progress_35 = 2131624146;
        public static int progress_36 = 2131624147;
        public static int progress_37 = 2131624148;
        public static int progress_38 = 2131624149;
        public static int progress_39 = 2131624150;
        public static int progress_4 = 2131624151;
        public static int progress_40 = 2131624152;
        public static int progress_41 = 2131624153;
        public static int progress_42 = 2131624154;
        public static int progress_43 = 2131624155;
        public static int progress_44 = 2131624156;
        public static int progress_45 = 2131624157;
        public static int progress_46 = 2131624158;
        public static int progress_47 = 2131624159;
        public static int progress_48 = 2131624160;
        public static int progress_49 = 2131624161;
        public static int progress_5 = 2131624162;
        public static int progress_50 = 2131624163;
        public static int progress_51 = 2131624164;
        public static int progress_52 = 2131624165;
        public static int progress_53 = 2131624166;
        public static int progress_54 = 2131624167;
        public static int progress_55 = 2131624168;
        public static int progress_56 = 2131624169;
        public static int progress_57 = 2131624170;
        public static int progress_58 = 2131624171;
        public static int progress_59 = 2131624172;
        public static int progress_6 = 2131624173;
        public static int progress_60 = 2131624174;
        public static int progress_61 = 2131624175;
        public static int progress_62 = 2131624176;
        public static int progress_63 = 2131624177;
        public static int progress_64 = 2131624178;
        public static int progress_65 = 2131624179;
        public static int progress_66 = 2131624180;
        public static int progress_67 = 2131624181;
        public static int progress_68 = 2131624182;
        public static int progress_69 = 2131624183;
        public static int progress_7 = 2131624184;
        public static int progress_70 = 2131624185;
        public static int progress_71 = 2131624186;
        public static int progress_72 = 2131624187;
        public static int progress_73 = 2131624188;
        public static int progress_74 = 2131624189;
        public static int progress_75 = 2131624190;
        public static int progress_76 = 2131624191;
        public static int progress_77 = 2131624192;
        public static int progress_78 = 2131624193;
        public static int progress_79 = 2131624194;
        public static int progress_8 = 2131624195;
        public static int progress_80 = 2131624196;
        public static int progress_81 = 2131624197;
        public static int progress_82 = 2131624198;
        public static int progress_83 = 2131624199;
        public static int progress_84 = 2131624200;
        public static int progress_85 = 2131624201;
        public static int progress_86 = 2131624202;
        public static int progress_87 = 2131624203;
        public static int progress_88 = 2131624204;
        public static int progress_89 = 2131624205;
        public static int progress_9 = 2131624206;
        public static int progress_90 = 2131624207;
        public static int progress_91 = 2131624208;
        public static int progress_92 = 2131624209;
        public static int progress_93 = 2131624210;
        public static int progress_94 = 2131624211;
        public static int progress_95 = 2131624212;
        public static int progress_96 = 2131624213;
        public static int progress_97 = 2131624214;
        public static int progress_98 = 2131624215;
        /**
         * progress_99 holds the largest id of the series, 2131624216, exactly 100 above
         * progress_0, confirming the 101 entries are contiguous even though their order is by
         * name.
         */
        public static int progress_99 = 2131624216;
        /**
         * splash, splash_logo and splash_only_logo each pair with a dark_ layout earlier in the
         * group, but the pairing exists in names only.
         */
        public static int splash = 2131624230;
        public static int splash_logo = 2131624231;
        public static int splash_only_logo = 2131624232;
        /**
         * web_activity, web_view_error and web_view_progress are separate keys; dark_web_activity
         * is the only dark variant among them.
         */
        public static int web_activity = 2131624237;
        public static int web_view_error = 2131624238;
        public static int web_view_progress = 2131624239;

        private layout() {}
    }

    /**
     * Ids for launcher-style icon entries; icon, its adaptive background and foreground, and
     * icon_round are four independent keys.
     */
    public static final class mipmap {
        public static int icon = 2131755008;
        public static int icon_adaptive_background = 2131755009;
        public static int icon_adaptive_foreground = 2131755010;
        public static int icon_round = 2131755011;

        private mipmap() {}
    }

    /**
     * Ids for raw entries; each key selects a file resource, and this class stores none of its
     * bytes.
     */
    public static final class raw {
        /**
         * Five raw keys are listed, with a gap between dgisrootca (2131886086) and
         * russian_trusted_root_ca (2131886096); the two russian_trusted entries are adjacent.
         */
        public static int dgis_domain_secure_ca_1 = 2131886084;
        public static int dgisissuingca = 2131886085;
        public static int dgisrootca = 2131886086;
        public static int russian_trusted_root_ca = 2131886096;
        public static int russian_trusted_sub_ca = 2131886097;

        private raw() {}
    }

    /**
     * Ids for string entries; every field is an int key, so reading one never yields text and the
     * class stores none.
     */
    public static final class string {
        /**
         * Each error-message key is separate; the abierror pair differs only by which side of the
         * x86 and ARM combination its name describes.
         */
        public static int abierror_nonx86_on_x86 = 2131951646;
        public static int abierror_x86_on_arm = 2131951647;
        public static int always_finish_activities_warning = 2131951648;
        /**
         * The app-name keys carry the same twelve suffixes as the searchable_ keys in xml
         * (dgismobile through urbi); adding a suffix in one group gives no counterpart in the
         * other unless both are edited.
         */
        public static int app_name_dgismobile = 2131951653;
        public static int app_name_dgismobile4preview = 2131951654;
        public static int app_name_dgismobile4test = 2131951655;
        public static int app_name_doublegis = 2131951656;
        public static int app_name_for_preinstall = 2131951657;
        public static int app_name_lite = 2131951658;
        public static int app_name_mapsnavs = 2131951659;
        public static int app_name_tgismaps = 2131951660;
        public static int app_name_tgmaps = 2131951661;
        public static int app_name_twgis = 2131951662;
        public static int app_name_twogis = 2131951663;
        public static int app_name_urbi = 2131951664;
        public static int app_not_installed_correctly = 2131951665;
        /**
         * Like every field here, this holds only an int key; whatever value the name suggests is
         * resolved at run time, never stored in this class.
         */
        public static int appsflyer_key = 2131951667;
        public static int asset_statements = 2131951668;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131951724;
        public static int crash_occured_during_the_previous_start = 2131951774;
        public static int default_web_client_id = 2131951809;
        public static int exit = 2131951825;
        public static int facebook_app_id = 2131951840;
        public static int facebook_client_token = 2131951841;
        public static int fatal_error_msg = 2131951845;
        public static int firebase_database_url = 2131951847;
        /**
         * Channel names and their descriptions are paired keys with consecutive ids, and the same
         * pattern holds for friends_share_location.
         */
        public static int friend_on_the_way_channel = 2131951848;
        public static int friend_on_the_way_channel_description = 2131951849;
        public static int friend_on_the_way_dismiss_notification = 2131951850;
        public static int friend_on_the_way_open_app = 2131951851;
        /**
         * Only states 2 through 4 have keys; no friend_on_the_way_state1 field exists, so code
         * indexing states from 1 has no id for that case.
         */
        public static int friend_on_the_way_state2 = 2131951852;
        public static int friend_on_the_way_state3 = 2131951853;
        public static int friend_on_the_way_state4 = 2131951854;
        public static int friends_share_location_channel = 2131951856;
        public static int friends_share_location_channel_description = 2131951857;
        public static int friends_share_location_notification_button = 2131951858;
        public static int friends_share_location_notification_title = 2131951859;
        public static int gcm_defaultSenderId = 2131951860;
        public static int geopay_no_internet_error_subtitle = 2131951863;
        public static int geopay_no_internet_error_title = 2131951864;
        public static int geopay_retry_button = 2131951865;
        public static int geopay_server_error_subtitle = 2131951866;
        public static int geopay_server_error_title = 2131951867;
        public static int geopay_ticket_saved_to_gallery = 2131951868;
        public static int google_api_key = 2131951869;
        public static int google_app_id = 2131951870;
        public static int google_crash_reporting_api_key = 2131951871;
        public static int google_storage_bucket = 2131951872;
        public static int harmonycompanion_install_advice = 2131951873;
        public static int java_debug_marker_options = 2131951880;
        public static int java_debug_notification_msg = 2131951881;
        public static int media_upload_notification_text = 2131951921;
        public static int media_upload_notification_title = 2131951922;
        public static int msg_playservicesdialogfailure = 2131951923;
        public static int mytracker_sdk_key = 2131951986;
        /**
         * Notification channel keys are independent; grouping them under one prefix does not make
         * the numbers a contiguous range one could loop over by name, though here they do happen
         * to run from 2131951995 to 2131952007.
         */
        public static int notification_channel_app_functioning = 2131951995;
        public static int notification_channel_background_navigation = 2131951996;
        public static int notification_channel_background_navigation_popup = 2131951997;
        public static int notification_channel_background_navigation_wearable = 2131951998;
        public static int notification_channel_bump_messages = 2131951999;
        public static int notification_channel_city_installed = 2131952000;
        public static int notification_channel_friends_messages = 2131952001;
        public static int notification_channel_general_messages = 2131952002;
        public static int notification_channel_geofence_messages = 2131952003;
        public static int notification_channel_meets_messages = 2131952004;
        public static int notification_channel_private_messages = 2131952005;
        public static int notification_channel_travel_messages = 2131952006;
        public static int notification_channel_update = 2131952007;
        public static int notification_groups_notifications = 2131952008;
        public static int notification_groups_pushes = 2131952009;
        public static int notification_stop_application = 2131952010;
        public static int odnoklassniki_app_id = 2131952011;
        public static int odnoklassniki_app_key = 2131952012;
        public static int odnoklassniki_redirect_url = 2131952013;
        public static int otello_navbar_label = 2131952016;
        public static int parking_payment_title = 2131952017;
        public static int please_move_app_to_internal_memory = 2131952023;
        public static int project_id = 2131952026;
        public static int refuel_dev_apikey = 2131952034;
        public static int rustore_push_project_id = 2131952050;
        public static int search_hint = 2131952052;
        /**
         * Each shortcut has a long and a short label key, ordered long before short by name, so
         * favorites_long_label is 2131952058 and favorites_short_label 2131952059.
         */
        public static int shortcut_favorites_long_label = 2131952058;
        public static int shortcut_favorites_short_label = 2131952059;
        public static int shortcut_home_long_label = 2131952060;
        public static int shortcut_home_short_label = 2131952061;
        /**
         * messages and route have label keys but no shortcut_ drawable in the drawable group,
         * while favorites, home, search and work have both.
         */
        public static int shortcut_messages_long_label = 2131952062;
        public static int shortcut_messages_short_label = 2131952063;
        public static int shortcut_route_long_label = 2131952064;
        public static int shortcut_route_short_label = 2131952065;
        public static int shortcut_search_long_label = 2131952066;
        public static int shortcut_search_short_label = 2131952067;
        public static int shortcut_work_long_label = 2131952068;
        public static int shortcut_work_short_label = 2131952069;
        /**
         * The client-id keys come in plain and _stage_ pairs; choosing between them is left to the
         * caller.
         */
        public static int sid_client_id = 2131952074;
        public static int sid_client_stage_id = 2131952075;
        public static int sid_login_hint_client_id = 2131952085;
        public static int sid_login_hint_client_stage_id = 2131952086;
        public static int sid_redirect_url = 2131952092;
        /**
         * The three tracer keys are consecutive; they are unrelated to bool.tracer_is_disabled
         * except by name.
         */
        public static int tracer_app_token = 2131952130;
        public static int tracer_environment = 2131952131;
        public static int tracer_mapping_uuid = 2131952132;
        public static int unsupported_android_version = 2131952133;

        private string() {}
    }

    /**
     * Ids for style entries; names here mix cases (PermissionDialogTheme versus defaultTheme), and
     * the capitalized one has a much lower id, 2132017473, than the others.
     */
    public static final class style {
        public static int PermissionDialogTheme = 2132017473;
        /**
         * defaultTheme, noAnimTheme and transparentTheme are close but not contiguous: 2132018363
         * is absent between noAnimTheme and transparentTheme.
         */
        public static int defaultTheme = 2132018361;
        public static int noAnimTheme = 2132018362;
        public static int transparentTheme = 2132018364;

        private style() {}
    }

    /**
     * Ids for xml entries; each key selects an XML resource file, and the class reads none of
     * them.
     */
    public static final class xml {
        public static int analytics_dgismobile4navigator = 2132148225;
        public static int automotive_app_desc = 2132148228;
        public static int file_provider_paths = 2132148230;
        public static int firebase_config_defaults = 2132148231;
        public static int network_security_config = 2132148233;
        /**
         * One searchable_ key exists per app-name suffix in the string group, twelve in all with
         * consecutive ids from 2132148234 to 2132148245, so a variant's searchable key must be
         * chosen by name, not computed.
         */
        public static int searchable_dgismobile = 2132148234;
        public static int searchable_dgismobile4preview = 2132148235;
        public static int searchable_dgismobile4test = 2132148236;
        public static int searchable_doublegis = 2132148237;
        public static int searchable_for_preinstall = 2132148238;
        public static int searchable_lite = 2132148239;
        public static int searchable_mapsnavs = 2132148240;
        public static int searchable_tgismaps = 2132148241;
        public static int searchable_tgmaps = 2132148242;
        public static int searchable_twgis = 2132148243;
        public static int searchable_twogis = 2132148244;
        public static int searchable_urbi = 2132148245;
        /**
         * shortcuts is the last xml key at 2132148246, one above searchable_urbi, so any new entry
         * added by name order would shift nothing already listed only if it sorts after this name.
         */
        public static int shortcuts = 2132148246;

        private xml() {}
    }
}

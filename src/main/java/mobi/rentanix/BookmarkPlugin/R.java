package mobi.rentanix.BookmarkPlugin;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f040007;
        public static final int bookmark_background=0x7f04000d;
        public static final int bookmark_head_background=0x7f04000e;
        public static final int dark_gray=0x7f040009;
        public static final int dragndrop_background=0x7f04000c;
        public static final int folder_text_color=0x7f040014;
        public static final int geolocation_permissions_prompt_background=0x7f04000a;
        public static final int gray=0x7f040008;
        public static final int history_title_textcolor=0x7f040015;
        public static final int history_url_textcolor=0x7f040016;
        public static final int label_text_color=0x7f040013;
        public static final int login_textcolor=0x7f040019;
        public static final int menu_shortcut_textcolor=0x7f040018;
        public static final int menu_title_textcolor=0x7f040017;
        public static final int password_edit=0x7f040004;
        public static final int password_text=0x7f040003;
        public static final int ssl_text_label=0x7f040005;
        public static final int ssl_text_value=0x7f040006;
        public static final int tab_background=0x7f04000b;
        public static final int title_text_color=0x7f040012;
        public static final int transparent=0x7f040011;
        public static final int username_edit=0x7f040002;
        public static final int username_text=0x7f040001;
        public static final int white=0x7f040000;
        public static final int window_title_background=0x7f04000f;
        public static final int window_title_text_color=0x7f040010;
    }
    public static final class drawable {
        public static final int bg=0x7f020000;
        public static final int btn_export_bg=0x7f020001;
        public static final int btn_googlebksync_hd=0x7f020002;
        public static final int btn_googlebksync_normal=0x7f020003;
        public static final int btn_googlebksync_system=0x7f020004;
        public static final int btn_import_bg=0x7f020005;
        public static final int btn_radio=0x7f020006;
        public static final int btn_radio_off=0x7f020007;
        public static final int btn_radio_on=0x7f020008;
        public static final int button_bk=0x7f020009;
        public static final int button_bkg=0x7f02000a;
        public static final int button_bkg_clicked=0x7f02000b;
        public static final int button_bkg_selected=0x7f02000c;
        public static final int gmail_logo=0x7f02000d;
        public static final int googlebksync_hd=0x7f02000e;
        public static final int googlebksync_normal=0x7f02000f;
        public static final int googlebksync_pressed=0x7f020010;
        public static final int googlebksync_system=0x7f020011;
        public static final int googlebksync_title_icon=0x7f020012;
        public static final int highlight_disabled=0x7f020013;
        public static final int highlight_pressed=0x7f020014;
        public static final int highlight_selected=0x7f020015;
        public static final int ic_addonbar=0x7f020016;
        public static final int ic_launcher=0x7f020017;
        public static final int ic_menu_about=0x7f020018;
        public static final int ic_menu_change_account=0x7f020019;
        public static final int menu_background=0x7f02001a;
        public static final int menu_background_fill_parent_width=0x7f02001b;
        public static final int menu_selector=0x7f02001c;
        public static final int screen_background=0x7f02001d;
        public static final int sub_app_screenshot1=0x7f02001e;
        public static final int sub_app_screenshot2=0x7f02001f;
        public static final int textfield_default=0x7f020020;
        public static final int textfield_pressed=0x7f020021;
        public static final int title_text=0x7f020022;
        public static final int titlebg=0x7f020023;
    }
    public static final class id {
        public static final int ImageView01=0x7f080000;
        public static final int LinearLayout02=0x7f080009;
        public static final int OK=0x7f080005;
        public static final int ScrollView01=0x7f080008;
        public static final int account_email=0x7f080016;
        public static final int account_panel=0x7f080014;
        public static final int account_password=0x7f080017;
        public static final int ad_main=0x7f080010;
        public static final int bk_sync_panel=0x7f08001b;
        public static final int btnCancel=0x7f08001a;
        public static final int btnOK=0x7f080019;
        public static final int btn_export_import=0x7f08000f;
        public static final int btn_install_dolphin=0x7f080003;
        public static final int btn_install_tunny=0x7f080020;
        public static final int button_download=0x7f080002;
        public static final int cancel=0x7f080006;
        public static final int cancelButton=0x7f080001;
        public static final int description=0x7f080021;
        public static final int downloadButton=0x7f080022;
        public static final int exprot_error_title=0x7f080004;
        public static final int logo=0x7f080015;
        public static final int menu_readlater_account=0x7f080023;
        public static final int next=0x7f080018;
        public static final int pgBar=0x7f08001e;
        public static final int pgBar_sync=0x7f08001c;
        public static final int radio_button_default=0x7f08000e;
        public static final int radio_button_dolphin=0x7f08000d;
        public static final int radio_button_tunny=0x7f08000c;
        public static final int radio_group_paths=0x7f08000b;
        public static final int sync_button_system=0x7f080013;
        public static final int sync_button_tucuxi=0x7f080012;
        public static final int sync_button_tunny=0x7f080011;
        public static final int sync_panel=0x7f08001d;
        public static final int title=0x7f080007;
        public static final int txtStatus=0x7f08001f;
        public static final int txt_head=0x7f08000a;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int dolphin_not_installed=0x7f030001;
        public static final int export_error_dialog=0x7f030002;
        public static final int input=0x7f030003;
        public static final int main_new=0x7f030004;
        public static final int main_new_google_bk_sync=0x7f030005;
        public static final int modify_google_account=0x7f030006;
        public static final int tunny_not_installed=0x7f030007;
        public static final int vieweracitivy=0x7f030008;
    }
    public static final class menu {
        public static final int loginmenu=0x7f070000;
    }
    public static final class string {
        public static final int app_name=0x7f050002;
        public static final int button_download=0x7f050039;
        public static final int button_selected=0x7f050022;
        public static final int button_selected_export=0x7f050014;
        public static final int button_selected_import=0x7f050015;
        public static final int cancel=0x7f05000c;
        public static final int choose_file=0x7f05000a;
        public static final int dolphin_not_installed=0x7f05000f;
        public static final int done=0x7f050021;
        public static final int done_readlater=0x7f050032;
        public static final int download_bookmark=0x7f05002d;
        public static final int download_button=0x7f050001;
        public static final int error_mail_text_start=0x7f050037;
        public static final int export_dolphin=0x7f050004;
        public static final int export_dolphin_name=0x7f050017;
        public static final int export_system=0x7f050003;
        public static final int export_system_name=0x7f050018;
        public static final int export_tunny=0x7f050005;
        public static final int export_tunny_name=0x7f050016;
        public static final int exprot_error_dialog_title=0x7f050034;
        public static final int exprot_error_mail_subject=0x7f050035;
        public static final int exprot_error_title=0x7f050033;
        public static final int filename_not_valid=0x7f050012;
        public static final int import_dolphin=0x7f050007;
        public static final int import_dolphin_name=0x7f05001a;
        public static final int import_system=0x7f050006;
        public static final int import_system_name=0x7f05001b;
        public static final int import_tunny=0x7f050008;
        public static final int import_tunny_name=0x7f050019;
        public static final int improt_error_mail_subject=0x7f050036;
        public static final int input_file_name=0x7f050009;
        public static final int install_dolphin=0x7f05000e;
        public static final int install_tunny=0x7f050010;
        public static final int login_failed=0x7f050031;
        public static final int login_success=0x7f050030;
        public static final int login_your_google_account=0x7f05002c;
        public static final int long_description=0x7f050020;
        public static final int no_dolphin_brower_prompt=0x7f050000;
        public static final int no_sdcard=0x7f050013;
        public static final int password=0x7f050029;
        public static final int password_hint=0x7f050027;
        public static final int please_wait=0x7f05000d;
        public static final int save=0x7f05000b;
        public static final int short_description=0x7f05001f;
        public static final int sign_in=0x7f05002a;
        public static final int string_export=0x7f05001c;
        public static final int string_import=0x7f05001d;
        public static final int string_sync=0x7f05001e;
        public static final int sync_bookmark_description=0x7f05002b;
        public static final int sync_dolphin_name=0x7f050024;
        public static final int sync_system_name=0x7f050025;
        public static final int sync_tunny_name=0x7f050023;
        public static final int tunny_not_installed=0x7f050011;
        public static final int upload_bookmark=0x7f05002e;
        public static final int username=0x7f050028;
        public static final int username_hint=0x7f050026;
        public static final int waiting_for_sign_in=0x7f05002f;
        public static final int yes=0x7f050038;
    }
    public static final class style {
        public static final int BrowserTheme=0x7f060000;
        public static final int ExpandedMenu=0x7f060002;
        public static final int IconMenu=0x7f060001;
        public static final int TextAppearance_Widget_IconMenu_Item=0x7f060003;
    }
}

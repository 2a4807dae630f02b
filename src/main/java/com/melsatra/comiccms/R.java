package com.melsatra.comiccms;

public final class R {
    private R() {
    }

    public static final class color {
        public static int black = 2131034145;
        public static int purple_200 = 2131034841;
        public static int purple_500 = 2131034842;
        public static int purple_700 = 2131034843;
        public static int teal_200 = 2131034861;
        public static int teal_700 = 2131034862;
        public static int white = 2131034865;

        private color() {
        }
    }

    public static final class drawable {
        public static int dialog = 2131165319;
        public static int ic_launcher_background = 2131165324;
        public static int ic_launcher_foreground = 2131165325;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int book = 2131623936;
        public static int caiji = 2131623937;
        public static int cpbook = 2131623938;
        public static int cpend = 2131623939;
        public static int cpml = 2131623940;
        public static int cpset = 2131623941;
        public static int cpstart = 2131623942;
        public static int down = 2131623943;
        public static int downmenu = 2131623944;
        public static int end = 2131623945;
        public static int giftpremiumanimation = 2131623946;
        public static int go = 2131623947;
        public static int hkmh = 2131623948;
        public static int home = 2131623949;
        public static int ic_launcher = 2131623950;
        public static int ic_launcher_round = 2131623951;
        public static int icon = 2131623952;
        public static int ls = 2131623953;
        public static int my = 2131623954;
        public static int noimg = 2131623955;
        public static int pla = 2131623956;
        public static int quanzi = 2131623957;
        public static int sou = 2131623958;
        public static int start = 2131623959;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131755036;
        public static int hello_blank_fragment = 2131755055;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_ComicCms = 2131821097;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951618;
        public static int file_paths = 2131951619;
        public static int gdt_file_path = 2131951620;
        public static int network_security_config = 2131951625;
        public static int sigmob_provider_paths = 2131951626;

        private xml() {
        }
    }

    public static final class menu {
        public static int main = 2131558400;

        private menu() {
        }
    }

    public static final class layout {
        public static int fragment_image = 2131427372;
        public static int fragment_list_sort = 2131427373;
        public static int list_book = 2131427374;
        public static int list_chapter = 2131427375;
        public static int list_comic = 2131427376;
        public static int list_comicimage = 2131427377;
        public static int list_down_item = 2131427378;
        public static int load = 2131427379;
        public static int ls = 2131427380;
        public static int main = 2131427386;
        public static int search = 2131427448;
        public static int start = 2131427457;
        public static int vwchapter = 2131427459;
        public static int vwcomic = 2131427460;
        public static int vwdownchapter = 2131427461;
        public static int webview = 2131427462;

        private layout() {
        }
    }

    public static final class id {
        public static int Recommend = 2131230730;
        public static int Recommendlist = 2131230731;
        public static int Recommendsmart = 2131230732;
        public static int Sort = 2131230739;
        public static int ad_hf = 2131230797;
        public static int ad_kp = 2131230798;
        public static int ad_xxl = 2131230799;
        public static int adcstext = 2131230800;
        public static int addbook = 2131230802;
        public static int addbooktext = 2131230803;
        public static int alltext = 2131230807;
        public static int booklayout = 2131230823;
        public static int booksmart = 2131230824;
        public static int bottomSheetLayout = 2131230826;
        public static int bottomSheetLayoutb = 2131230827;
        public static int bottomdownlayout = 2131230828;
        public static int bottomnav = 2131230829;
        public static int bt = 2131230831;
        public static int chapterlist = 2131230843;
        public static int clear = 2131230848;
        public static int click = 2131230850;
        public static int content = 2131230859;
        public static int control_footer = 2131230863;
        public static int control_header = 2131230864;
        public static int cover = 2131230868;
        public static int cover_bg = 2131230869;
        public static int desc = 2131230880;
        public static int downlist = 2131230894;
        public static int downloadall = 2131230895;
        public static int edittext = 2131230908;
        public static int end = 2131230911;
        public static int fanzhuan = 2131230920;
        public static int gkgg = 2131230938;
        public static int gxsj = 2131230945;
        public static int hcfanzhuan = 2131230946;
        public static int hclist = 2131230947;
        public static int hcsmart = 2131230948;
        public static int homelayout = 2131230953;
        public static int hot = 2131230956;
        public static int hstswitch = 2131230957;
        public static int huancunlayout = 2131230958;
        public static int imagelist = 2131230965;
        public static int jrsjbtn = 2131230972;
        public static int jrsjtxt = 2131230973;
        public static int js = 2131230974;
        public static int ljydbtn = 2131230987;
        public static int ljydtxt = 2131230988;
        public static int loadtext = 2131230989;
        public static int lsjl = 2131230990;
        public static int lslist = 2131230991;
        public static int lstext = 2131230992;
        public static int lwimg = 2131230993;
        public static int main_menu_book = 2131230995;
        public static int main_menu_down = 2131230996;
        public static int main_menu_home = 2131230997;
        public static int main_menu_my = 2131230998;
        public static int my_ad_xxl = 2131231058;
        public static int mylayout = 2131231059;
        public static int pf = 2131231103;
        public static int pic = 2131231104;
        public static int progress_horizontal = 2131231110;
        public static int progressload = 2131231111;
        public static int rank = 2131231113;
        public static int ranklist = 2131231114;
        public static int ranksmart = 2131231115;
        public static int rbooklist = 2131231117;
        public static int ritemlayouta = 2131231125;
        public static int ritemlayoutb = 2131231126;
        public static int ritemlayoutc = 2131231127;
        public static int ritemlayoutd = 2131231128;
        public static int ritemtwa = 2131231129;
        public static int ritemtwb = 2131231130;
        public static int ritemtwc = 2131231131;
        public static int ritemtwd = 2131231132;
        public static int rootlayout = 2131231133;
        public static int seekbar = 2131231156;
        public static int seekbarlayout = 2131231157;
        public static int seekbartext = 2131231158;
        public static int sggg = 2131231162;
        public static int shortcut = 2131231163;
        public static int showchapter = 2131231167;
        public static int showdown = 2131231168;
        public static int showml = 2131231169;
        public static int showset = 2131231170;
        public static int sortlist = 2131231178;
        public static int sortpgview = 2131231179;
        public static int sortsmart = 2131231180;
        public static int soulist = 2131231181;
        public static int startls = 2131231205;
        public static int startlsjl = 2131231206;
        public static int startlt = 2131231207;
        public static int startsearch = 2131231208;
        public static int syz = 2131231216;
        public static int time = 2131231247;
        public static int title = 2131231248;
        public static int tjlist = 2131231251;
        public static int update = 2131231268;
        public static int uptext = 2131231269;
        public static int uptime = 2131231270;
        public static int user = 2131231272;
        public static int username = 2131231273;
        public static int userpic = 2131231274;
        public static int webtitle = 2131231283;
        public static int webview = 2131231284;
        public static int xyz = 2131231290;

        private id() {
        }
    }
}

package cz.o2.o2tv;

/** View ids under the names the code uses; each aliases an entry of {@link R.id}. */
public final class ResIds {
    public static final int SEARCH_FIELD = R.id.editText_search;
    public static final int appBarLayout_search = R.id.appBarLayout_search;
    public static final int bottomNavigationView = R.id.bottomNavigationView;
    public static final int button_broadcasts = R.id.button_groupedProgramsMoreButton;
    public static final int button_login = R.id.button_login;
    public static final int button_neutral = R.id.button_neutral;
    public static final int button_orderO2Tv = R.id.button_orderO2Tv;
    public static final int button_passwordRecovery = R.id.button_passwordRecovery;
    public static final int button_related = R.id.button_relatedProgramsMoreButton;
    public static final int button_update = R.id.button_update;
    public static final int cardActionButton = R.id.cardActionButton;
    public static final int channelLogo = R.id.channelLogo;
    public static final int channelNumber = R.id.channelNumber;
    public static final int constraintLayout_description = R.id.constraintLayout_description;
    public static final int editText_password = R.id.editText_password;
    public static final int editText_search = R.id.editText_search;
    public static final int editText_username = R.id.editText_username;
    public static final int imageButton_closeDescription = R.id.imageButton_closeDescription;
    public static final int imageView_back = R.id.imageView_back;
    public static final int imageView_checkbox = R.id.imageView_checkbox;
    public static final int inputLayout_password = R.id.inputLayout_password;
    public static final int inputLayout_username = R.id.inputLayout_username;
    public static final int lastLoginDate = R.id.lastLoginDate;
    public static final int multiDimension = R.id.multiDimension;
    public static final int placeholder_empty_view = R.id.placeholder_empty_view;
    public static final int placeholder_error_view = R.id.placeholder_error_view;
    public static final int programBackground = R.id.programBackground;
    public static final int programName = R.id.programName;
    public static final int programStartTime = R.id.programStartTime;
    public static final int progressBar_loading = R.id.progressBar_loading;
    public static final int recordedIndicator = R.id.recordedIndicator;
    public static final int recyclerView = R.id.recyclerView;
    public static final int recyclerView_carouselLists = R.id.recyclerView_carouselLists;
    public static final int recyclerView_dimensions = R.id.recyclerView_dimensions;
    public static final int recyclerView_remoteDevices = R.id.recyclerView_remoteDevices;
    public static final int recycler_view = R.id.recyclerView;
    public static final int tabs = R.id.tab_layout;
    public static final int textView_castDevicesHeader = R.id.textView_castDevicesHeader;
    public static final int textView_description = R.id.textView_description;
    public static final int textView_descriptionTitle = R.id.textView_descriptionTitle;
    public static final int textView_dialogMessage = R.id.textView_dialogMessage;
    public static final int textView_dialogTitle = R.id.textView_dialogTitle;
    public static final int textView_info = R.id.textView_info;
    public static final int textView_programName = R.id.textView_programName;
    public static final int textView_programStartTime = R.id.textView_programStartTime;
    public static final int textView_title = R.id.textView_title;
    public static final int view_background = R.id.view_background;
    public static final int view_multidimension = R.id.view_multidimension;
    public static final int view_pager = R.id.pager;
    public static final int view_recorded = R.id.view_recorded;
    public static final int web_view_content = R.id.web_view_content;

    private ResIds() {
    }
}

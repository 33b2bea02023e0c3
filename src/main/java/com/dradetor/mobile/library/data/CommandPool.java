/*
 * Shared constants: integer codes that identify commands, activities and the outcome of each data
 * request, plus string keys used to pass and store values. It also holds the label arrays used to
 * render times and weekdays, and the fixed service addresses. Sender and receiver must use the
 * same constant, so changing a value breaks whatever still uses the old one.
 */
package com.dradetor.mobile.library.data;

public class CommandPool {
    /**
     * Commands in the 1000 range sit beside result codes such as 1008 and 1023 in the same range,
     * so new codes must not reuse any listed value.
     */
    public final static int mainmenu = 1000;
    public final static int register = 1001;
    public final static int closeAndReset = 1002;
    public final static int reloadData = 1003;

    public final static int HospitalRegisterBookingClinicRegisterReaderInputerActivityID = 2014;
    public final static int HospitalRegisterRemindListActivityID = 2016;
    public final static int HospitalRegisterDrugsListActivityID = 2030;

    /**
     * Requests for clinic hours and the register clinic list; their outcomes use the five-digit
     * codes that follow.
     */
    public final static int getClinicHourListData = 4001;
    public final static int getRegisterClinicList = 4005;
    /**
     * The register clinic list finishes with 1008; its failure and unknown outcomes append 1 and 2
     * to that base.
     */
    public final static int isGetRegisterClinicList_Finish = 1008;
    public final static int isGetRegisterClinicList_False = 10081;
    public final static int isGetRegisterClinicList_UnKnow = 10082;
    /**
     * For clinic hours and the register list, suffix 2 means finished and suffix 1 means no data.
     */
    public final static int isGetClinicHourListDataReturn_Finsh = 10052;
    public final static int isGetClinicHourListDataReturn_No = 10051;
    public final static int isGetRegisterListData_Finsh = 10042;
    public final static int isGetRegisterListData_No = 10041;

    public final static int isGetDrugsList_Finish = 1023;
    public final static int isGetFloorList_Finish = 1024;
    public final static int isGetHealthCheckList_Finish = 1025;
    /**
     * Health checks append 1, 2 and 3 to base 1025 for network, disk and JSON failures; surveys do
     * the same to 1026 further down.
     */
    public final static int isGetHealthCheckList_Fail_NetworkError = 10251;
    public final static int isGetHealthCheckList_Fail_DiskError = 10252;
    public final static int isGetHealthCheckList_Fail_JsonError = 10253;
    public final static int isGetSurveryList_Finish = 1026;

    /**
     * News codes run 10061 to 10065: network error, unknown failure, list finished, detail
     * returned, no further page. Health codes repeat this pattern at 1007x.
     */
    public final static int GetNewsDetailBack = 10064;
    public final static int isGetNewsList_Finish = 10063;
    public final static int isGetNewsList_Fail_unknow = 10062;
    public final static int isGetNewsList_Fail_NetworkError = 10061;
    public final static int GetNewsNextPage_NoNewPage = 10065;

    public final static int GetHealthDetailBack = 10074;
    public final static int isGetHealthList_Finish = 10073;
    public final static int isGetHealthList_Fail_unknow = 10072;
    public final static int isGetHealthList_Fail_NetworkError = 10071;
    public final static int GetHealthNextPage_NoNewPage = 10075;

    public final static int isGetSurveryList_Fail_NetworkError = 10261;
    public final static int isGetSurveryList_Fail_DiskError = 10262;
    public final static int isGetSurveryList_Fail_JsonError = 10263;

    /**
     * The booking reader, step 1, step 2 and cancel groups use 1011x, 1009x, 1010x and 1012x.
     * Suffix 2 means finished and suffix 1 means error, with higher suffixes for more specific
     * outcomes.
     */
    public final static int isGetStartOnlineBookingReader_Finish = 10112;
    public final static int isGetStartOnlineBookingReader_Error = 10111;
    public final static int isGetStartOnLineBookingReader_NoRecorder = 10113;
    public final static int isGetStartOnLineBookingReader_ErrorMessage = 10114;
    public final static int isGetStartOnlineBookingReader_step1_Error = 10115;
    public final static int isGetStartOnlineBookingReader_GetVideoCode_finish = 10221;

    public final static int isGetStartOnlineBookingStep1_Finish = 10092;
    public final static int isGetStartOnlineBookingStep1_Error = 10091;
    public final static int isGetStartOnlineBookingStep2_GetCreateUser = 10106;
    public final static int isGetStartOnlineBookingStep2_GetNewUser = 10105;

    public final static int isGetStartOnlineBookingStep1_GetVideoCode = 10093;
    public final static int isGetStartOnlineBookingStep1_Error_WrongDate = 10094;
    public final static int isGetStartOnlineBookingStep2_Finish = 10102;
    public final static int isGetStartOnlineBookingStep2_Error = 10101;
    public final static int isGetStartOnlineBookingStep2_Error_Timeout = 10103;
    public final static int isGetStartOnlineBookingStep2_Error_false = 10104;
    public final static int isGetStartOnlineBookingCancal_Finish = 10122;
    public final static int isGetStartOnlineBookingCancal_InternalError = 10123;
    public final static int isGetStartOnlineBookingCancal_Error = 10121;

    /**
     * String keys: the value, not the constant's name, is what is matched, so renaming a value
     * orphans data already passed or stored under it.
     */
    public final static String departSelectType = "type";
    public final static String Cinfo = "Cinfo";
    public final static String addNewUser = "add new user to list";
    public final static String intenType = "Intent.Flag";
    public final static String deptInfoString = "deptInfoString";

    public final static String newUrlForDetail = "Target Url String";
    public final static String newStringForDetail = "Target News String";

    public final static String userInfoString = "userInfoString";
    public final static String passwordString = "passwordString";
    public final static String passwordEnString = "enString";

    public final static String remindNotificationString = "notification content";

    public final static String drugsResult = "new drugs list";

    /**
     * Keys for the online booking parameters and its results.
     */
    public final static String onLineBookingParaValue = "Online booking Para Value";
    public final static String onLineBookingResult = "Result of Booking";
    public final static String onLinebookingReaderResult = "On Line booking result";

    public final static int ADisReady = 99013;

    public final static String FlurryID = "YOUR_FLURRY_API_KEY";
    public final static String FCMSERVER_URL = "http://push-server.example:11905/APNSupporter/GetToken";

    public final static String[] UnitName = {"示範醫院"};
    /**
     * Indexed by the zero-based shift in BookingItem: 0 is morning, 1 afternoon, 2 evening.
     */
    public final static String[] timeList = {"上午", "下午", "晚上"};
    /**
     * Chinese numerals one to ten, so a count n is read at index n - 1.
     */
    public final static String[] dayList = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
    /**
     * Index 0 is empty so Calendar's DAY_OF_WEEK (1 is Sunday, 7 is Saturday) indexes it directly.
     * BookingItem's weekday, Monday 1 to Sunday 7, needs +1, so Sunday 7 reads index 8, which also
     * holds Sunday.
     */
    public final static String[] weekday = {"", "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};

    /**
     * Ends with '/', so relative paths are appended without a separator.
     */
    public final static String hostAddress = "https://hospital-app.example/gs/";

}

/*
 * Wraps the account HTTP interfaces: registration, login, password changes, profile edits, phone
 * binding, third-party login, push and do-not-disturb settings, and message fetching. Each public
 * method resolves an endpoint for a fixed interface number through HttpInterfaceUri and prepares
 * its arguments. Preparation can mean hashing passwords with MyCrptyUtils.MD5, trimming text,
 * reformatting a birthday, building an encrypted device descriptor, or reading the current user id
 * or name from LoginUserSession. The prepared values go to a private sender that posts them as
 * alternating field names and values through WebClient.post, and the response string is returned
 * unparsed. One shared instance is used and it holds no mutable state, but methods that read
 * LoginUserSession depend on what the session holds at the moment of the call.
 */
package com.prirabex.voicegames.webapi;

import com.prirabex.voicegames.AppContext;
import com.prirabex.voicegames.common.AppUtils;
import com.prirabex.voicegames.common.DateFormatUtils;
import com.prirabex.voicegames.common.EncryptUtils;
import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.init.LoginUserSession;
import com.prirabex.voicegames.net.HttpInterfaceUri;
import com.prirabex.voicegames.net.utils.MyCrptyUtils;
import com.prirabex.voicegames.tool.Phone;

/**
 * 用户
 */
public class AccountApi {

    /**
     * Returns the single instance kept in the nested holder. The holder's static field is set when
     * the holder class is initialised, which happens once, on the first call, so every caller gets
     * the same object.
     */
    public static AccountApi getInstance() {
        return AccountJNIHolder.INSTANCE;
    }

    /**
     * Holds the instance in a static final field, so construction waits until getInstance first
     * touches this class.
     */
    private static class AccountJNIHolder {
        private static final AccountApi INSTANCE = new AccountApi();
    }


    /**
     * The private senders do no checking; they post exactly what the public wrapper prepared, in
     * the order given. The number in each trailing comment matches the interface number the public
     * wrapper passes to HttpInterfaceUri.
     */
    private String GetRegistrationCode(String httpService, String mobileNum) {
        return WebClient.post(httpService, "mobileNum", mobileNum);
    } /*1 获取注册验证码*/

    private String

    RegistrationSetPassword(String httpService,
                            String mobileNum,
                            String registrationCode,
                            String udid,
                            String password,
                            int channelCode,
                            String version,
                            int platform) {
        // The udid field carries the encrypted device descriptor, not a bare device id, and
        // password arrives here already hashed. Its only caller passes platform 1.
        return WebClient.post(httpService, "mobileNum", mobileNum, "registrationCode", registrationCode, "udid", udid, "password", password, "channelCode", channelCode, "version", version, "platform", platform);
    }/*2 设置用户密码*/


    private String GetRetrievePasswordCode(String httpService, String mobileNum) {
        return WebClient.post(httpService, "mobileNum", mobileNum);
    }/*3 获取找回密码验证码*/

    private String ResetPassword(String httpService, String mobileNum, String newPassword,
                                        String registrationCode) {
        // newPassword is already an MD5 digest here, while registrationCode is the plain
        // verification code.
        return WebClient.post(httpService, "mobileNum", mobileNum, "newPassword", newPassword, "registrationCode", registrationCode);
    }/*4 重置密码*/

    private String UpdatePassword(String httpService, long userId, String oldPassword,
                                         String newPassword) {
        // Both passwords arrive already hashed, so the field values are digests rather than the
        // text the user typed.
        return WebClient.post(httpService, "userId", userId, "oldPassword", oldPassword, "newPassword", newPassword);
    }/*5 修改密码*/

    private String UserLogin(String httpService, String mobileNum,
                                    String password) {
        return WebClient.post(httpService, "mobileNum", mobileNum, "password", password);
    }/*6 用户登录*/

    private String UpdateUserInfo(String httpService,
                                         long userId,
                                         String userName,
                                         int gender,
                                         String birthday) {
        // birthday may be an empty string when the caller had none; the field is still posted.
        return WebClient.post(httpService, "userId", userId, "userName", userName, "gender", gender, "birthday", birthday);
    }/*7 用户信息修改*/


    /**
     * This sender and the next four all post to the interface 7 endpoint used by UpdateUserInfo.
     * Each one sends userId with only one profile field instead of the full set.
     */
    private String UpdateNickName(String httpService,
                                         long userId,
                                         String userName) {
        return WebClient.post(httpService, "userId", userId, "userName", userName);
    }

    private String UpdateSex(String httpService,
                                    long userId,
                                    int gender) {
        return WebClient.post(httpService, "userId", userId, "gender", gender);
    }

    private String UpdateBirthday(String httpService,
                                         long userId,
                                         String birthday) {
        return WebClient.post(httpService, "userId", userId, "birthday", birthday);
    }

    private String UpdateHead(String httpService,
                                     long userId,
                                     String smallImg) {
        return WebClient.post(httpService, "userId", userId, "smallImg", smallImg);
    }

    private String UpdateStrange(String httpService,
                                        long userId,
                                        int strange) {
        return WebClient.post(httpService, "userId", userId, "strange", strange);
    }


    /**
     * userIds is one comma-separated string, for example "100000045,100000039", posted as a single
     * field and not split on the client.
     */
    private String GetUserInfo(String httpService, String userIds) {
        return WebClient.post(httpService, "userIds", userIds);
    }/*9 用户信息获取*/

    private String GetUserInfoExtend(String httpService, String userIds, int scene) {
        // The scene value is posted as given; the only caller, getMessageUserInfoExtend, always
        // passes 0.
        return WebClient.post(httpService, "userIds", userIds, "scene", scene);
    }

    private String FeedBack(String httpService, long userId, String contact, String message) {
        return WebClient.post(httpService, "userId", userId, "contact", contact, "message", message);
    }

    private String UpdatePhone(String httpService, long userId, String username, String newPhone,
                                      String password) {
        // username here is filled from LoginUserSession by updateMobile, not from the caller's
        // arguments.
        return WebClient.post(httpService, "userId", userId, "username", username, "newPhone", newPhone, "password", password);
    }/*11 用户手机号码修改*/

    private String UpdateBind(String httpService, long userId, String username, String newPhone,
                                     String code) {
        return WebClient.post(httpService, "userId", userId, "username", username, "newPhone", newPhone, "code", code);
    }/*12 用户手机号码绑定*/


    private String LoginThird(String httpService, String openid, int type) {
        return WebClient.post(httpService, "openid", openid, "type", type);
    }

    private String
    RegisterThird(String httpService, String openid, int type, String nickName, int gender, String birthday,
                  String udid, int channelCode, String version, int platform) {
        // Same device descriptor, channel code and platform fields as RegistrationSetPassword,
        // with third-party identity fields (openid, type, nickName) instead of a phone number and
        // password.
        return WebClient.post(httpService, "openid", openid, "type", type, "nickName", nickName, "gender", gender, "birthday", birthday, "udid", udid, "channelCode", channelCode, "version", version, "platform", platform);
    }

    private String FreeSet(String httpService, long userId, int status, String content) {
        return WebClient.post(httpService, "userId", userId, "status", status, "content", content);
    }

    private String UserPushSettingState(String httpService, long userId, int type, int state) {
        return WebClient.post(httpService, "userId", userId, "type", type, "state", state);
    }

    private String PPEncryption(String httpService, String usseridType) {
        // The field name is posted spelled exactly as written. The value is the "userId|type"
        // string built in ppEncryption.
        return WebClient.post(httpService, "usseridType", usseridType);
    }

    private String MsgGet(String httpService, long imAppId, long userId, int pageNo, int number) {
        // With msgGet as the caller, this always asks for page 1 with 100 entries and imAppId 0.
        return WebClient.post(httpService, "imAppId", imAppId, "userId", userId, "pageNo", pageNo, "number", number);
    }/*get msg*/

    private String MobileSet(String httpService, long userId, String phone) {
        return WebClient.post(httpService, "userId", userId, "phone", phone);
    }

    private String MobileFinish(String httpService, long userId, String phone, String checkNum, String password) {
        // checkNum receives the phoneToken argument of mobileFinish, and password is already
        // hashed.
        return WebClient.post(httpService, "userId", userId, "phone", phone, "checkNum", checkNum, "password", password);
    }


    public static final String TAG = "AccountApi";


    /**
     * Shared by every profile-editing wrapper, so they all resolve interface 7.
     */
    private static String getUpdateUserInfoService() {
        return HttpInterfaceUri.getHttpInterfraceService(7);
    }


    /**
     * 获取注册验证码
     *
     * @param mobileNum 用户名，为手机号
     * @return {"nErrorCode":0,"nHsCode":0,"strDescribe":"ok","strInfoJSON":"{\"obj\":[{\"regcode\":"428806"}]}"}
     */
    public String getRegistrationCode(String mobileNum) {
        // Interface 1. The sample in the javadoc shows the code returned inside the strInfoJSON
        // string, which the caller must parse.
        String httpService = HttpInterfaceUri.getHttpInterfraceService(1);
        return GetRegistrationCode(httpService, mobileNum);
    }


    /**
     * 设置用户密码
     *
     * @param mobileNum        用户名，为手机号
     * @param registrationCode 注册验证码
     * @param password         密码
     * @return {"nErrorCode":0,"nHsCode":0,"strDescribe":"ok","strInfoJSON":"none"}
     * <p/>
     * //userId|udid|nickname|gender|birthday|phone|token|head_small|head_big
     */
    public String registrationSetPassword(String mobileNum,
                                          String registrationCode,
                                          String password) {
        String httpService = HttpInterfaceUri.getHttpInterfraceService(2);
        // Builds the device descriptor with the MAC field left empty. For example, IMEI "A", IMSI
        // "B" and device id "C" give "MAC#|IMEI#A|IMSI#B|UDID#C|".
        String calllist = "MAC#|IMEI#" + Phone.GetImei() + "|IMSI#" + Phone.GetImsi() + "|UDID#" + Phone.DeviceId() + "|";

        try {
            // Encrypts the descriptor with a fixed key through EncryptUtils. If encrypt throws,
            // the stack trace is printed and calllist keeps its unencrypted value, which is then
            // sent as udid.
            calllist = EncryptUtils.encrypt("ENCRYPT_KEY_PLACEHOLDER", calllist);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The version comes from the application package. A null result becomes "" so the version
        // field is always present in the request.
        String version = AppUtils.getApkVersion(AppContext.getInstance().getApplication());
        if (version == null) {
            version = "";
        }
        // The password is hashed here, the channel code is read from StringUtils, and platform is
        // fixed at 1.
        return RegistrationSetPassword(httpService, mobileNum, registrationCode,
                calllist, MyCrptyUtils.MD5(password), StringUtils.getChannelCode(),
                version, 1);
    }


    /**
     * 获取找回密码验证码
     *
     * @param mobileNum 用户名，为手机号
     * @return {"nErrorCode":0,"nHsCode":0,"strDescribe":"ok","strInfoJSON":"{\"obj\":[{\"regcode\":"428806"}]}"}
     */
    public String getRetrievePasswordCode(String mobileNum) {
        String httpService = HttpInterfaceUri.getHttpInterfraceService(3);
        return GetRetrievePasswordCode(httpService, mobileNum);
    }


    /**
     * 重置密码
     *
     * @param mobileNum        用户名，为手机号
     * @param newPassword      新密码
     * @param registrationCode 注册验证码
     * @return nCode为0时，服务器处理成功
     * 1：参数错误
     * 2：用户名无效
     * 3：验证码无效
     * 4：验证码超时
     * 5：操作过于频繁
     * 6：密码修改错误
     * 9： 服务器内部错误
     */
    public String resetPassword(String mobileNum, String newPassword,
                                String registrationCode) {
        String httpService = HttpInterfaceUri.getHttpInterfraceService(4);
        // Only newPassword is hashed; the verification code is sent unchanged.
        return ResetPassword(httpService, mobileNum,
                MyCrptyUtils.MD5(newPassword), registrationCode);
    }


    /**
     * 修改密码
     *
     * @param userId      用户编号
     * @param oldPassword 原密码
     * @param newPassword 新密码
     * @return nCode为0时，服务器处理成功
     * 1：参数错误
     * 2：用户编号无效
     * 3：原密码错误
     * 4：原密码和新密码相同
     * 5：操作过于频繁
     * 6:数据回写错误
     * 7:数据库操作失败
     * 9：服务器内部错误
     */
    public String updatePassword(long userId, String oldPassword,
                                 String newPassword) {
        String httpService = HttpInterfaceUri.getHttpInterfraceService(5);
        // Both passwords go through the same MD5 helper that registration and login use before
        // sending.
        return UpdatePassword(httpService, userId, MyCrptyUtils.MD5(oldPassword),
                MyCrptyUtils.MD5(newPassword));
    }


    /**
     * 用户登录
     *
     * @param mobileNum 用户名
     * @param password  登录密码
     * @return {"nErrorCode":0,"nHsCode":0,"strDescribe":"ok","strInfoJSON":"{\"obj\":[{\"userId|udid|nickname|gender|birthday|phone|token|head_small|head_big\"}]}"}
     */
    public String userLogin(String mobileNum, String password) {
        String httpService = HttpInterfaceUri.getHttpInterfraceService(6);
        // The password is hashed with the same MD5 helper used at registration and reset, so the
        // plain password is not part of this request.
        return UserLogin(httpService, mobileNum, MyCrptyUtils.MD5(password));
    }

    /**
     * 修改用户名
     *
     * @param userId
     * @param Nickname 用户名
     * @return
     */
    public String updateNickName(long userId, String Nickname) {
        // The nickname is trimmed before sending, so a null Nickname throws NullPointerException
        // before any request is made.
        return UpdateNickName(getUpdateUserInfoService(), userId, Nickname.trim());
    }

    /**
     * 修改性别
     *
     * @param userId  用户编号
     * @param gender  性别(1为男，0为女，-1为未知)
     * @return nCode为0时，服务器处理成功
     * 1：参数错误
     * 2：用户编号无效
     * 5：操作过于频繁
     * 9：服务器内部错误
     */
    public String updateSex(long userId, int gender) {
        // gender is forwarded without checking it against the 1/0/-1 values listed in the javadoc.
        return UpdateSex(getUpdateUserInfoService(), userId, gender);
    }


    /**
     * 修改生日
     *
     * @param userId   用户编号
     * @param birthday 生日(格式:yyyyMMdd)
     * @return nCode为0时，服务器处理成功
     * 1：参数错误
     * 2：用户编号无效
     * 5：操作过于频繁
     * 9：服务器内部错误
     */
    public String updateBirthday(long userId, String birthday) {
        // The birthday is sent exactly as given. Unlike updateUserInfo, it is not passed through
        // DateFormatUtils first.
        return UpdateBirthday(getUpdateUserInfoService(), userId, birthday);

    }


    /**
     * 修改头像
     *
     * @param userId
     * @param smallImg
     * @return
     */
    public String updateHead(long userId, String smallImg) {
        // smallImg is forwarded unchanged on the interface 7 endpoint.
        return UpdateHead(getUpdateUserInfoService(), userId, smallImg);
    }


    /**
     * 修改臻友介绍语
     *
     * @param userId
     * @param strange
     * @return
     */
    public String updateStrange(long userId, int strange) {
        // The int strange is posted under the field name "strange" on the interface 7 endpoint.
        return UpdateStrange(getUpdateUserInfoService(), userId, strange);
    }

    /**
     * 用户信息修改
     *
     * @param userId   用户编号
     * @param userName 用户名
     * @param gender   性别(1为男，0为女，-1为未知)
     * @param birthday 生日(格式:yyyyMMdd)
     * @return nCode为0时，服务器处理成功
     * 1：参数错误
     * 2：用户编号无效
     * 5：操作过于频繁
     * 9：服务器内部错误
     */
    public String updateUserInfo(long userId, String userName, int gender,
                                 String birthday) {
        // Starts empty, so a null or empty birthday is still posted as "" and not skipped.
        String finalBirthday = "";

        if (!StringUtils.stringEmpty(birthday)) {
            // Only a non-empty birthday is reformatted by DateFormatUtils.FormatDataStr_03 before
            // it is sent.
            finalBirthday = DateFormatUtils.FormatDataStr_03(birthday);
        }

        return UpdateUserInfo(getUpdateUserInfoService(), userId, userName, gender,
                finalBirthday);
    }


    /**
     * 用户信息获取
     *
     * @param userIds 用户编号，用,分隔
     * @return {"nErrorCode":0,"nHsCode":0,"strDescribe":"ok","strInfoJSON":"{"obj":[{"userId":100000045,"gender":-1,"birthday":"1991-06-09","stranger":"","type":-1,"status":2}]}"}
     * nCode为0时，服务器处理成功
     * 1：参数错误
     * 2：用户编号无效
     * 3：用户编号不存在
     * 4：查询过于频繁
     * 9：服务器内部错误
     * <p/>
     * <p/>
     * 从obj解析的数据是,userId|phone|nickname|gender|birthday|description|type|vip|status
     * userId:用户的Id
     * phone：用户的手机号码
     * nickname：用户的昵称
     * gender：性别，0为女，1为男，-1为未知
     * birthday：生日 格式(1988-12-19)
     * stranger：用户打招呼的内容
     * type：0为YY短刊授权出来的号码，1为我们app注册的用户
     * vip：VIP标识，0为普通会员，1~6为1级~6级VIP用户
     * status：1为系统号码，2为用户号码
     */
    public String getUserInfo(String userIds) {
        // Interface 9. The whole comma-separated id string is passed through in one request.
        String httpService = HttpInterfaceUri.getHttpInterfraceService(9);
        return GetUserInfo(httpService, userIds);
    }


    /**
     * 用户信息获取
     *
     * @param userIds
     */
    public String getMessageUserInfoExtend(String userIds) {
        // Interface 60. The scene is fixed at 0 in the call below.
        String httpService = HttpInterfaceUri.getHttpInterfraceService(60);

        return GetUserInfoExtend(httpService, userIds, 0);
    }


    /**
     * 意见反馈
     *
     * @param userId   用户编号
     * @param imSource 联系方式
     * @param message  描述
     * @return nCode为0时，服务器处理成功
     * 1：参数错误
     * 2：用户编号无效
     * 9：服务器内部错误
     */
    public String feedBack(long userId, String imSource, String message) {
        String httpService = HttpInterfaceUri.getHttpInterfraceService(10);
        // Both texts are trimmed, so a null contact or message throws NullPointerException before
        // posting.
        return FeedBack(httpService, userId, imSource.trim(), message.trim());
    }

    /**
     * 用户手机号码修改
     */
    public String updateMobile(long userId, String newPhone, String password) {
        String httpService = HttpInterfaceUri.getHttpInterfraceService(11);
        // The username is read from LoginUserSession at call time, and the password is hashed
        // before sending.
        return UpdatePhone(httpService, userId, LoginUserSession.getInstance().getUserName(), newPhone,
                MyCrptyUtils.MD5(password));
    }

    /**
     * 用户手机号码绑定
     */
    public String updateBind(long userId, String newPhone, String code) {
        String httpService = HttpInterfaceUri.getHttpInterfraceService(12);
        // Unlike updateMobile, the code is sent as given, without hashing.
        return UpdateBind(httpService, userId, LoginUserSession.getInstance().getUserName(), newPhone, code);
    }


    /**
     * 第三方登录
     */
    public String loginThird(String openId, int type) {
        String httpService = HttpInterfaceUri.getHttpInterfraceService(13);
        // Interface 13. openId and type are forwarded unchanged.
        return LoginThird(httpService, openId, type);
    }

    /**
     * 第三方用户注册
     *
     * @param openId
     * @param type
     * @param nickname
     * @param gender
     * @param birthday 返回userId|udid|nickname|gender|birthday|phone|token|head_small|head_big
     */
    public String registerThird(String openId, int type, String nickname, int gender, String birthday) {
        // Builds the same device descriptor format as registrationSetPassword.
        String calllist = "MAC#|IMEI#" + Phone.GetImei() + "|IMSI#" + Phone.GetImsi() + "|UDID#" + Phone.DeviceId() + "|";

        try {
            // Same fallback as registration: on an exception the unencrypted descriptor stays in
            // calllist and is sent.
            calllist = EncryptUtils.encrypt("ENCRYPT_KEY_PLACEHOLDER", calllist);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String version = AppUtils.getApkVersion(AppContext.getInstance().getApplication());

        String httpService = HttpInterfaceUri.getHttpInterfraceService(14);
        String finalBirthday = "";

        // A non-empty birthday is reformatted the same way as in updateUserInfo; otherwise "" is
        // sent.
        if (!StringUtils.stringEmpty(birthday)) {
            finalBirthday = DateFormatUtils.FormatDataStr_03(birthday);
        }

        // The nickname is trimmed, so null throws NullPointerException. Platform is fixed at 1.
        return RegisterThird(httpService, openId, type, nickname.trim(), gender, finalBirthday, calllist, StringUtils.getChannelCode(), version,
                1);
    }

    /**
     * 免打扰设置
     *
     * @param status
     * @param time
     * @return
     */
    public String freeSet(int status, String time) {
        String httpService = HttpInterfaceUri.getHttpInterfraceService(15);
        // The current user's id comes from the session. The time argument is posted as the content
        // field.
        return FreeSet(httpService, LoginUserSession.getInstance().getUsserId(), status, time);
    }

    /**
     * 用户推送设置状态
     *
     * @param pushType
     * @param selectedState
     * @return
     */
    public String userPushSettingState(int pushType, int selectedState) {
        String httpService = HttpInterfaceUri.getHttpInterfraceService(58);
        // Reads the user id from the session rather than taking it as a parameter.
        long userId = LoginUserSession.getInstance().getUsserId();
        return UserPushSettingState(httpService, userId, pushType, selectedState);
    }

    /**
     * 获取PP的点券接口
     *
     * @return
     */
    public String ppEncryption() {
        String httpService = HttpInterfaceUri.getHttpInterfraceService(61);
        long userId = LoginUserSession.getInstance().getUsserId();

        int type = 0;
        // Maps the channel code to a type: 34 gives 1, 1 gives 2, 15 gives 3, and any other code
        // leaves 0. getChannelCode is called again for each comparison.
        if (StringUtils.getChannelCode() == 34) {
            type = 1;
        } else if (StringUtils.getChannelCode() == 1) {
            type = 2;
        } else if (StringUtils.getChannelCode() == 15) {
            type = 3;
        }
        // For example, userId 100000045 on channel 34 gives "100000045|1".
        String useridType = userId + "|" + type;
        return PPEncryption(httpService, String.valueOf(useridType));
    }


    /**
     * MsgGet imAppId
     * imAppId为0，第1页，每页100条
     */
    public String msgGet() {
        String httpService = HttpInterfaceUri.getHttpInterfraceService(16);
        // Always requests imAppId 0, page 1 and 100 entries for the session user.
        return MsgGet(httpService, 0, LoginUserSession.getInstance().getUsserId(),1, 100);
    }



    /**mobile set*/
    public String mobileSet(long userId, String phone){
        String httpService = HttpInterfaceUri.getHttpInterfraceService(17);
        // Interface 17. The phone is forwarded as given. mobileFinish, on interface 18, posts the
        // same userId and phone together with a check value and a password.
        return MobileSet(httpService, userId, phone);
    }


    /**mobile finish
     * 校验成功返回用户信息
     *校验失败 返回提示验证码错误 手机号已存在的情况等。
     * */
    public String mobileFinish(long userId, String phone, String phoneToken, String password){
        String httpService = HttpInterfaceUri.getHttpInterfraceService(18);
        // phoneToken is sent as checkNum, and the password is hashed first.
        return MobileFinish(httpService, userId, phone, phoneToken, MyCrptyUtils.MD5(password));
    }

}

/*
 * Runs the app's web API wrappers, upload helpers and FileDownloader against a StubServer started
 * fresh for each test. Answers are read through ResponseParse into the app's JSON beans, the same
 * path the app uses, and a failure arrives as its Integer code instead of a bean. register leaves
 * the new id saved in AppSharedData. Later calls that take no user id, such as addFriend, posting,
 * liking and favouriting, act for that saved user, so the order of register calls decides who is
 * acting.
 */
package com.prirabex.voicegames.webapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prirabex.voicegames.common.NetworkUtils;
import com.prirabex.voicegames.file.FileManager;
import com.prirabex.voicegames.init.AppSharedData;
import com.prirabex.voicegames.model.json.BasicsBBSInfo;
import com.prirabex.voicegames.model.json.BasicsUserInfo;
import com.prirabex.voicegames.model.json.JsonAddFriendBean;
import com.prirabex.voicegames.model.json.JsonBBsLikeBean;
import com.prirabex.voicegames.model.json.JsonBasicsBean;
import com.prirabex.voicegames.model.json.JsonCommunityListBean;
import com.prirabex.voicegames.model.json.JsonCommunityListLookBean;
import com.prirabex.voicegames.model.json.JsonFriendListBean;
import com.prirabex.voicegames.model.json.JsonUploadResultBean;
import com.prirabex.voicegames.model.json.JsonUserLoginBean;
import com.prirabex.voicegames.model.json.JsonUserRequestInfoBean;
import com.prirabex.voicegames.model.json.ResultCommunityReplyList;
import com.prirabex.voicegames.net.FileDownloader;
import com.prirabex.voicegames.net.ResponseListener;
import com.prirabex.voicegames.net.ResponseParse;
import com.prirabex.voicegames.ui.controller.bbs.CommunityLookListController;
import com.prirabex.voicegames.ui.controller.chat.ChattingController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Map;
import java.util.Random;

import stubserver.StubServer;

/** The web API wrappers and uploads, as the app calls them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WebApiTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0, 0, 0);
        System.setProperty("voicegames.http", "http://127.0.0.1:" + server.httpPort + "/");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** keeps what a request answered: the bean on success, else the failure code (Integer) */
    private static final class Answer implements ResponseListener {
        /**
         * Null until a callback runs; if both ran, the later one wins.
         */
        Object value;

        @Override
        public void requestSuccess(Object object) {
            value = object;
        }

        @Override
        public void requestFailure(int code, String desc) {
            value = code;
        }
    }

    /** ResponseParse's answer: the bean on success, else the failure code (Integer). */
    private static Object parse(String body, Class<?> bean) {
        Answer out = new Answer();
        // value is read right after this call, so the tests rely on ResponseParse calling the
        // listener before parseJsonData returns.
        ResponseParse.getInstance().parseJsonData(body, bean, out);
        return out.value;
    }

    /** Registration as RegisterGetPassController does it: code, then password; the id is saved. */
    private static long register(String mobile, String password) {
        JsonBasicsBean code = (JsonBasicsBean) parse(AccountApi.getInstance().getRegistrationCode(mobile), JsonBasicsBean.class);
        // For JsonBasicsBean the data field comes back as a Map here, so regcode is read by key.
        String regcode = (String) ((Map<?, ?>) code.data).get("regcode");
        JsonUserLoginBean user = (JsonUserLoginBean) parse(
                AccountApi.getInstance().registrationSetPassword(mobile, regcode, password), JsonUserLoginBean.class);
        // Makes the new user the current one for calls that take no user id.
        AppSharedData.saveRegisterSuccessUserID(user.data.id);
        return user.data.id;
    }

    private static String audioFile(String name, byte[] bytes) throws Exception {
        // The bytes go into the Audio folder under the given name; only the name is returned
        // because the upload helpers take a file name.
        try (FileOutputStream out = new FileOutputStream(FileManager.getInitModelFullDir(FileManager.FileType.Audio, name))) {
            out.write(bytes);
        }
        return name;
    }

    @Test
    public void registeredUserLogsIn() {
        long id = register("13800000001", "secret");

        JsonUserLoginBean login = (JsonUserLoginBean) parse(AccountApi.getInstance().userLogin("13800000001", "secret"), JsonUserLoginBean.class);

        assertTrue(id > 0);
        assertEquals(id, login.data.id);
        assertEquals("13800000001", login.data.userMobile);
    }

    @Test
    public void wrongPasswordAnswers700() {
        register("13800000002", "secret");

        // Parsing turns the wrong-password answer into the Integer 700 instead of a bean.
        assertEquals(700, parse(AccountApi.getInstance().userLogin("13800000002", "other"), JsonUserLoginBean.class));
    }

    @Test
    public void friendsAddedShowInListUntilDeleted() {
        long a = register("13800000003", "pa");
        long b = register("13800000004", "pb");
        // Registering b made b the current user, so a is restored here to make the friend request
        // come from a.
        AppSharedData.saveRegisterSuccessUserID(a);
        JsonAddFriendBean added = (JsonAddFriendBean) parse(FriendApi.getInstance().addFriend(b), JsonAddFriendBean.class);
        assertEquals(b, added.data.friends.get(0).friendId);

        // The friendship shows in b's list as well, with a as the friend.
        JsonFriendListBean ofB = (JsonFriendListBean) parse(FriendApi.getInstance().getFriendList(b, 1, 20, 0), JsonFriendListBean.class);
        assertEquals(1, ofB.data.count);
        assertEquals(a, ofB.data.friends.get(0).friendId);

        // Deleting as a also empties a's list, and the count drops from 1 to 0.
        parse(FriendApi.getInstance().deleteFriend(b), JsonBasicsBean.class);
        JsonFriendListBean afterDelete = (JsonFriendListBean) parse(FriendApi.getInstance().getFriendList(a, 1, 20, 0), JsonFriendListBean.class);
        assertEquals(0, afterDelete.data.count);
    }

    @Test
    public void voicePostIsListedRepliedFavouritedAndLiked() throws Exception {
        register("13800000005", "pw");
        Answer posted = new Answer();
        // The title goes in URL-encoded and the audio is 3800 zero bytes. If the upload failed,
        // the assertion message shows the failure code.
        NetworkUtils.UploadUserSingFile(audioFile("post.g729", new byte[3800]), posted, 1, URLEncoder.encode("第一帖", "UTF-8"), "1");
        assertTrue(String.valueOf(posted.value), posted.value instanceof JsonBasicsBean);

        // The listing returns the title decoded, and the new post comes first.
        JsonCommunityListBean list = (JsonCommunityListBean) parse(CommunityApi.getInstance().bbsGetListByType(0, 0, 1, "1"), JsonCommunityListBean.class);
        BasicsBBSInfo post = list.data.list.get(0);
        assertEquals("第一帖", post.title);

        CommunityLookListController controller = new CommunityLookListController(null);
        // Makes the post the target of the controller's reply upload; the reply answer lists one
        // reply.
        controller.setReplyMainFloorInfo(post, true);
        Answer replied = new Answer();
        controller.UploadUserSingFile(audioFile("reply.g729", new byte[1900]), replied);
        assertEquals(1, ((ResultCommunityReplyList) replied.value).data.size());

        // Favourite and like are sent as the registered user; after one like the count is 1.
        parse(CommunityApi.getInstance().bbsFavoriteAdd(post.id), JsonBasicsBean.class);
        JsonBBsLikeBean like = (JsonBBsLikeBean) parse(CommunityApi.getInstance().bbsLikeAdd(post.id), JsonBBsLikeBean.class);
        assertEquals(1, like.data.like);

        // The reply view reports this user's like and favourite as 1, and the reply text matches
        // what the upload returned.
        JsonCommunityListLookBean look = (JsonCommunityListLookBean) parse(CommunityApi.getInstance().bbsGetReplys(post.id, 0), JsonCommunityListLookBean.class);
        assertEquals(1, look.data.islike);
        assertEquals(1, look.data.isfavorite);
        assertEquals(((ResultCommunityReplyList) replied.value).data.get(0).content, look.data.reply.get(0).content);
        // The list from bbsGetMeList(0, 3) must start with the post just favourited.
        JsonCommunityListBean favourites = (JsonCommunityListBean) parse(CommunityApi.getInstance().bbsGetMeList(0, 3), JsonCommunityListBean.class);
        assertEquals(post.id, favourites.data.list.get(0).id);
    }

    @Test
    public void uploadedFileComesBackByItsUrl() throws Exception {
        register("13800000006", "pw");
        byte[] voice = new byte[5700];
        // Seed 7 gives fixed, mostly non-zero bytes, so the byte-for-byte check could not pass
        // against an all-zero file.
        new Random(7).nextBytes(voice);
        Answer uploaded = new Answer();
        new ChattingController(null).UploadUserSingFile(audioFile("chat.g729", voice), uploaded);
        String url = ((JsonUploadResultBean) uploaded.value).data.url;

        // getNetUrlNameBy gives the local file name for the URL, and the same name is used below
        // to find the file. The check right after relies on the download having finished when this
        // call returns.
        new FileDownloader().download(url, FileManager.FileType.Temp, FileDownloader.getNetUrlNameBy(url), null);

        File got = new File(FileManager.getInitModelFullDir(FileManager.FileType.Audio, FileDownloader.getNetUrlNameBy(url)));
        assertArrayEquals(voice, Files.readAllBytes(got.toPath()));
    }

    @Test
    public void profileUpdateIsSeenByGetInfo() throws Exception {
        long id = register("13800000007", "pw");

        // The nickname is sent URL-encoded and comes back decoded from getUserInfo.
        parse(AccountApi.getInstance().updateUserInfo(id, URLEncoder.encode("小明", "UTF-8"), 1, "1990-05-06"), JsonBasicsBean.class);

        // getUserInfo takes the id as a string and answers a list of users; the first one is the
        // user asked for.
        JsonUserRequestInfoBean info = (JsonUserRequestInfoBean) parse(AccountApi.getInstance().getUserInfo(String.valueOf(id)), JsonUserRequestInfoBean.class);
        BasicsUserInfo user = info.data.users.get(0);
        assertEquals("小明", user.nick);
        assertEquals(1, user.sex);
        assertEquals("1990-05-06", user.birth);
        assertEquals(9, user.status);
    }
}

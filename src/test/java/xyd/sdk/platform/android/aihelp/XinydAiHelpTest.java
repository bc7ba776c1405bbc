/*
 * Checks that XinydAiHelp passes the user's data to the chat SDK, in call order. The SDK records
 * each call as a string in ELvaChatServiceSdk.calls.
 */
package xyd.sdk.platform.android.aihelp;

import static org.junit.Assert.assertEquals;

import com.ljoy.chatbot.sdk.ELvaChatServiceSdk;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.GameTestSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class XinydAiHelpTest {

    @Test
    public void customerServiceGetsTheUsersData() throws Exception {
        AppActivity activity = GameTestSupport.start().get();
        // Cleared after the start, so that only the calls made by this test's helper are compared.
        ELvaChatServiceSdk.calls.clear();

        XinydAiHelp help = new XinydAiHelp(activity, "app-key", "help.example", "app-id");
        help.setUserInfo("u1", "Ann", "s1");
        help.showAiView("Hello", new ArrayList<>(Collections.singletonList("payment")), null);
        help.showConversation();
        help.setVIP("3", "40");

        // setUserInfo becomes three calls; showAiView sends the name, id, server and message, with
        // the tags under metadata; setVIP adds a third, null argument.
        assertEquals(Arrays.asList("init app-key help.example app-id", "setUserId u1", "setUserName Ann",
                "setServerId s1", "showElva Ann u1 s1 Hello {elva-custom-metadata={elva-tags=[payment]}}",
                "showConversation u1 s1", "setVIP 3 40 null"), ELvaChatServiceSdk.calls);
    }
}

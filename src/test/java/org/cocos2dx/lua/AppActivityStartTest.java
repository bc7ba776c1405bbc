package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bravalio.platform.android.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActivityStartTest {

    @Test
    public void startReachesInitAndStartupAgainstTheStandInServer() throws Exception {
        GameTestSupport.start();

        assertTrue(Constant.isInitFinished);
        assertTrue(Constant.isStartUpFinished);
        assertEquals("http://127.0.0.1:18080/", Constant.platformURL);
        assertEquals(1, GameTestSupport.server().requests("get_game_package_info").size());
    }
}

/*
 * Checks that StringUtils.ListTotring and StringToList round-trip a list of
 * JsonCommunityListBean.Menu entries, including non-ASCII text in a field, under Robolectric with
 * a plain Application.
 */
package com.prirabex.voicegames.common;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.prirabex.voicegames.model.json.JsonCommunityListBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StringUtilsTest {

    @Test
    public void advMenuListSurvivesListToStringAndBack() throws Exception {
        // One menu entry with all three advertising fields set, so a field lost on the way shows
        // up in the assertions below.
        JsonCommunityListBean.Menu menu = new JsonCommunityListBean.Menu();
        menu.advType = 1;
        menu.advUrl = "http://127.0.0.1/adv";
        menu.advTitle = "标题";
        List<JsonCommunityListBean.Menu> list = new ArrayList<JsonCommunityListBean.Menu>();
        list.add(menu);

        String saved = StringUtils.ListTotring(list);
        // StringToList's result is assigned to a typed list, so the unchecked warning is
        // suppressed here.
        @SuppressWarnings("unchecked")
        List<JsonCommunityListBean.Menu> back = StringUtils.StringToList(saved);

        assertEquals(1, back.size());
        assertEquals(1, back.get(0).advType);
        assertEquals("http://127.0.0.1/adv", back.get(0).advUrl);
        assertEquals("标题", back.get(0).advTitle);
    }
}

/*
 * Walks the recharge flow from the Me tab: choosing a package, picking a payment way, reaching the
 * result screen and going back to MainActivity. It asserts on check boxes, grid labels and result
 * text along the way.
 */
package com.prirabex.voicegames.ui.activity.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.prirabex.voicegames.JobTestBase;
import com.prirabex.voicegames.ui.activity.MainActivity;
import com.prirabex.voicegames.ui.activity.UserActivity;
import com.ralbevio.sd.R;

import org.junit.Test;

/** The recharge screens, from the Me tab's recharge row; they call no payment service. */
public class RechargeJobsTest extends JobTestBase {

    /**
     * Reads one package's check box; the test expects only one package to be checked at a time.
     */
    private boolean checked(RechargeActivity a, int id) {
        return ((CheckBox) a.findViewById(id)).isChecked();
    }

    @Test
    public void rechargeScreensShowTheirChoices() {
        UserActivity user = meTab();
        click(user, R.id.recharge_layout);
        RechargeActivity recharge = next(user, RechargeActivity.class);
        // The 30 package is chosen when the screen opens; clicking the 120 row moves the check
        // there and clears the other three.
        assertTrue(checked(recharge, R.id.is_checked_30));
        click(recharge, R.id.minute_120_text_layout);
        assertTrue(checked(recharge, R.id.is_checked_120));
        assertFalse(checked(recharge, R.id.is_checked_30) || checked(recharge, R.id.is_checked_480)
                || checked(recharge, R.id.is_checked_960));

        click(recharge, R.id.bt_sure_to_buy);
        ChoosePaywayActivity payway = next(recharge, ChoosePaywayActivity.class);
        GridView ways = payway.findViewById(R.id.gv_show_payway);
        StringBuilder names = new StringBuilder();
        // Builds each grid cell with a null convertView and joins the names, each followed by a
        // space, so the expected string ends in a space and the order of the ways is part of the
        // check.
        for (int i = 0; i < ways.getAdapter().getCount(); i++) {
            names.append(((TextView) ways.getAdapter().getView(i, null, ways).findViewById(R.id.share_item_name))
                    .getText()).append(' ');
        }
        assertEquals("支付宝 微信 财付通 手机充值卡 银联 ", names.toString());

        // only WeChat leads on: to the result screen the code has
        ways.performItemClick(null, 1, 0);
        settle();
        RechargeResualtActivity result = next(payway, RechargeResualtActivity.class);
        assertTrue(payway.isFinishing());
        // The result text must equal the recharge_success_info string formatted with 138, and the
        // back button then leads to MainActivity.
        assertEquals(result.getString(R.string.recharge_success_info, 138),
                ((TextView) result.findViewById(R.id.tv_recharge_info)).getText().toString());
        click(result, R.id.btn_back_retry);
        next(result, MainActivity.class);
    }
}

package com.mimelor.mobile.appmarket;

import static org.junit.Assert.assertEquals;

import com.mimelor.commonlibrary.widget.HintToast;
import com.mimelor.mobile.appmarket.guide.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GuideStartTest {

    /** First open with no market server answering: the guide says the service is not open. */
    @Test
    public void guideWithoutServerShowsServiceNotOpen() throws Exception {
        Robolectric.buildActivity(GuideActivity.class).setup();
        TestUtils.waitFor(() -> ShadowToast.getLatestToast() != null);
        HintToast toast = (HintToast) ShadowToast.getLatestToast();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.guide_network_service_not_open),
                toast.textView.getText().toString());
    }
}

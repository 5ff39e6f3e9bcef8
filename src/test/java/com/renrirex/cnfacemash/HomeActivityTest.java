package com.renrirex.cnfacemash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.renrirex.utils.PrefHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends AppTest {

	@Test
	public void startSignsInAndRestoresTheSavedSchool() throws Exception {
		PrefHelper.getInstance(RuntimeEnvironment.getApplication()).setSchoolId("1002");
		PrefHelper.getInstance(RuntimeEnvironment.getApplication()).setSchoolName("清华大学");
		HomeActivity home = home();
		assertNull(settle(0));
		assertEquals("清华大学", ((TextView) home.findViewById(R.id.school_title)).getText().toString());
		assertFalse(home.isFinishing());
	}
}

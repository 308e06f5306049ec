package com.landazo.soundmachinelite;

import static com.landazo.soundmachinelite.SoundMachineStart.launch;
import static com.landazo.soundmachinelite.SoundMachineStart.pass;
import static com.landazo.soundmachinelite.SoundMachineStart.service;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SoundMachineTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("SoundMachine", Context.MODE_PRIVATE);
	private ActivityController<SoundMachine> controller;
	private SoundMachine activity;
	private Gallery gallery;
	private Button pickTime;

	private void start() {
		controller = launch();
		activity = controller.get();
		gallery = activity.findViewById(R.id.gallery);
		pickTime = activity.findViewById(R.id.pickTime);
	}

	private ImageView clickStar(int position) {
		gallery.setSelection(position);
		pass(0);
		ImageView star = gallery.getSelectedView().findViewById(R.id.favoriteImage);
		star.performClick();
		return star;
	}

	private static int shown(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void launchShowsTilesAndLengthBindsServiceAndBringsBackFavorites() {
		prefs.edit().putInt("fav1", 3).commit();
		start();
		assertEquals(22, gallery.getCount());
		assertEquals("00 : 15 : 00", pickTime.getText().toString());
		assertEquals(SoundMachineService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		// the bound service got the length and the activity as its listener
		service.play();
		pass(1000);
		assertEquals("00 : 14 : 59", pickTime.getText().toString());
		// the saved favourite is marked: its star unmarks it
		assertEquals(R.drawable.star_off, shown(clickStar(3)));
		assertFalse(prefs.contains("fav1"));
	}
}

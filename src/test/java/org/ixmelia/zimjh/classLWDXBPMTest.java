package org.ixmelia.zimjh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class classLWDXBPMTest {

	@Test
	public void listsTheSetsLessonsAndOpensTheTappedOne() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File set = new File(app.getExternalCacheDir(), "assets/app05");
		set.mkdirs();
		FileWriter w = new FileWriter(new File(set, "listdata.xml"));
		w.write("<list><version>1</version>"
				+ "<lesson id=\"1\"><name>Cat</name></lesson>"
				+ "<lesson id=\"3\"><name>Big\\ndog</name><name_US>Dog</name_US></lesson></list>");
		w.close();

		classLWDXBPM lessons = Robolectric.buildActivity(classLWDXBPM.class,
				new Intent(app, classLWDXBPM.class).putExtra("appid", 5)).setup().get();
		ListView list = (ListView) lessons.findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		// The country's own title wins over the plain one.
		assertEquals("Dog", ((TextView) list.getChildAt(1).findViewById(R.id.txtTitle)).getText().toString());

		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent started = shadowOf(lessons).getNextStartedActivity();
		assertEquals(actBEPBJD.class.getName(), started.getComponent().getClassName());
		assertEquals(5, started.getIntExtra("appid", 0));
		assertEquals(3, started.getIntExtra("lessonid", 0));
		assertEquals("Dog", started.getStringExtra("title"));
	}
}

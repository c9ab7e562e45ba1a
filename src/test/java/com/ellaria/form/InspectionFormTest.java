package com.ellaria.form;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.ellaria.base.ApplicationBase;
import com.ellaria.estate.activity.TaskDetailListActivity;
import com.ellaria.gzl.R;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class InspectionFormTest extends FormTestBase {
    @Test
    public void cameraResultBecomesRowPhoto() throws Exception {
        download();
        TaskDetailListActivity a = open(1001).get();
        View rowView = row(a, 1).itemView;
        rowView.findViewById(R.id.ib_task_camera).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        assertEquals(1002, shot.requestCode);
        Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        System.out.println(out);
        File photo = new File(ApplicationBase.LocalData.getString("camera_image_path", ""));
        ImageIO.write(new BufferedImage(2000, 1500, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(a).receiveResult(shot.intent, Activity.RESULT_OK, null);
        ImageView image = (ImageView) row(a, 1).itemView.findViewById(R.id.iv_task_image1);
        File thumb = new File((String) image.getTag());
        System.out.println(thumb + " " + thumb.length() + " " + photo.exists());
        BufferedImage b = ImageIO.read(thumb);
        System.out.println(b.getWidth() + "x" + b.getHeight());
    }
}

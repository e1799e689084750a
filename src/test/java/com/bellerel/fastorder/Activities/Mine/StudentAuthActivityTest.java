/*
 * Drives the student-verification screen from the profile row and checks the outcome in the server
 * state's students and image records. openFromProfile waits until the profile's student label
 * shows the expected state before tapping, so the screen opens on a loaded record. pickCardPhoto
 * answers the gallery request with a generated PNG that is readable through a content URI. Both
 * tests submit only after a photo is picked, and then look up the new students row by customer id.
 */
package com.bellerel.fastorder.Activities.Mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.TextView;

import com.bellerel.fastorder.AppTestBase;
import com.bellerel.fastorder.R;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StudentAuthActivityTest extends AppTestBase {

    @Test
    public void cardPhotoFromTheGalleryIsUploadedAndCommitted() throws Exception {
        logIn("13800000001", "123456");
        StudentAuthActivity auth = openFromProfile("未认证");
        // Submitting before any photo is picked must stop at the empty-photo toast, which the next
        // assertion reads.
        tap(auth.findViewById(R.id.bt_commit));
        assertEquals("学生证照片不能为空哦亲", ShadowToast.getTextOfLatestToast());

        pickCardPhoto(auth);
        tap(auth.findViewById(R.id.bt_commit));
        // The success toast is checked only once the screen is finishing, because the upload and
        // the submit reply arrive after the tap returns.
        idleUntil(auth::isFinishing);
        assertEquals("提交成功，请亲耐心等待审核哦！！", ShadowToast.getTextOfLatestToast());
        JsonObject student = server.state().find("students", "customerId", "1");
        // State 0 is the under-review state: the second test sees the same 0 turn the button into
        // 审核中 and make it unclickable.
        assertEquals(0, student.get("state").getAsInt());
        assertEquals("天津工业大学", student.get("university").getAsString());
        assertEquals("1710010101", student.get("code").getAsString());
        // stCardFront holds the key of the uploaded photo, and an object must exist under image/
        // plus that key.
        assertNotNull(server.state().getObject("image/" + student.get("stCardFront").getAsString()));
    }

    @Test
    public void rejectedStudentResubmitsAndIsThenUnderReview() throws Exception {
        logIn("13800000004", "123456");
        StudentAuthActivity auth = openFromProfile("未认证");
        // Customer 4 is seeded as rejected, so the button offers resubmission instead of the
        // first-time label.
        assertEquals("重新提交", ((Button) auth.findViewById(R.id.bt_commit)).getText().toString());
        pickCardPhoto(auth);
        tap(auth.findViewById(R.id.bt_commit));
        idleUntil(auth::isFinishing);
        assertEquals("提交成功，请亲耐心等待审核哦！！", ShadowToast.getTextOfLatestToast());
        JsonObject student = server.state().find("students", "customerId", "4");
        assertEquals(0, student.get("state").getAsInt());
        assertNotNull(server.state().getObject("image/" + student.get("stCardFront").getAsString()));

        // Reopening from the profile loads the record again: with state 0 stored, the button reads
        // 审核中 and is not clickable, so a second submit can't be sent.
        StudentAuthActivity again = openFromProfile("未认证");
        Button commit = again.findViewById(R.id.bt_commit);
        assertEquals("审核中", commit.getText().toString());
        assertFalse(commit.isClickable());
    }

    /** Opens the profile, waits for its student state and taps 学生认证. */
    private static StudentAuthActivity openFromProfile(String state) throws Exception {
        UserInfoActivity info = open(UserInfoActivity.class, new Intent(app(), UserInfoActivity.class));
        TextView student = info.findViewById(R.id.tv_student);
        // The label is filled in by a request. Tapping before it matches would open the screen
        // against an old state, which is why both callers pass 未认证 and wait here first.
        idleUntil(() -> state.equals(student.getText().toString()));
        tap(info.findViewById(R.id.rl_student));
        return follow(StudentAuthActivity.class);
    }

    /** Taps the card image and hands a photo back the way the gallery does. */
    private static void pickCardPhoto(StudentAuthActivity auth) throws Exception {
        tap(auth.findViewById(R.id.iv_st_front));
        // The tap must start an ACTION_PICK intent. That same intent is handed back to
        // receiveResult so that the result pairs with the request.
        Intent gallery = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 320 x 200 RGB image encoded as PNG gives the content resolver real image bytes
        // to decode and upload.
        ImageIO.write(new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB), "png", png);
        Uri photo = Uri.parse("content://media/external/images/media/8");
        // The supplier builds a fresh stream on each call, so the photo can be opened more than
        // once.
        shadowOf(app().getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(png.toByteArray()));
        shadowOf(auth).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photo));
    }
}

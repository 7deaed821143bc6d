/*
 * Builds drop events in the test, dispatches them to the main screen and to the photo work screen,
 * and checks which screen starts or which alert appears. drop packs the Uris into a ClipData and
 * sets a permission object on the event by reflection. dispatchDrop sends a drag start before the
 * drop, and dropOn empties the shared started-activity queue, drops, then polls for the next start
 * for about 5 s, returning null if nothing starts. Image drops go to WorkingActivity, a single PDF
 * goes to PrintActivityForDoc, and a text file or a PDF on the work screen brings up the
 * supported-files alert.
 */
package jp.co.beltelio.prt.PrintUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.view.DragEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

/** Files dropped on the main screen are handed on to printing by their extensions. */
@RunWith(RobolectricTestRunner.class)
public class DragDropTest {

    /** A drop from another app, which carries read permissions for its URIs. */
    private static DragEvent drop(Uri... uris) throws Exception {
        ClipData clip = new ClipData(new ClipDescription("files", new String[]{"*/*"}), new ClipData.Item(uris[0]));
        for (int i = 1; i < uris.length; i++) clip.addItem(new ClipData.Item(uris[i]));
        DragEvent event = DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setClipData(clip).build();
        // IDragAndDropPermissions is a hidden interface; the dynamic proxy answers asBinder with a
        // new Binder and every other call with null, and is placed in the event's private field so
        // the drop carries permissions the way one from another app does.
        Class<?> permissions = Class.forName("com.android.internal.view.IDragAndDropPermissions");
        Object granted = Proxy.newProxyInstance(permissions.getClassLoader(), new Class<?>[]{permissions},
                (proxy, method, args) -> method.getName().equals("asBinder") ? new Binder() : null);
        ReflectionHelpers.setField(event, "mDragAndDropPermissions", granted);
        return event;
    }

    /** The system first offers the drag to the views, then drops it. */
    private static void dispatchDrop(View layout, DragEvent drop) {
        // The start carries the drop's own description, so the views see the same MIME types at
        // start and at drop.
        layout.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED)
                .setClipDescription(drop.getClipData().getDescription()).build());
        layout.dispatchDragEvent(drop);
    }

    private static Intent dropOn(MainActivity main, DragEvent event) throws InterruptedException {
        // screens started before the drop (the queue is the application's) are not the drop's
        while (shadowOf(main).getNextStartedActivity() != null) ;
        dispatchDrop(main.findViewById(R.id.MainLayout), event);
        // 200 rounds of 25 ms give about 5 s; the main looper is idled each round so the handling
        // the drop posts can start the next screen.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(main).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(25);
        }
        return null;
    }

    @Test
    public void imagesGoToImagePrintingAndOneDocumentToDocumentPrinting() throws Exception {
        TestDocuments.install();
        MainActivity main = AppStart.startAccepted();
        Uri a = TestDocuments.add("a.jpg", new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        Uri b = TestDocuments.add("b.png", new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        // Dropping a.jpg and b.png together yields one WorkingActivity start whose Uri list holds
        // both images.
        Intent images = dropOn(main, drop(a, b));
        assertNotNull(images);
        assertEquals(WorkingActivity.class.getName(), images.getComponent().getClassName());
        ArrayList<Uri> copied = images.getParcelableArrayListExtra("KEY_IMAGE_URI_FROM_DRAGDROP");
        assertEquals(2, copied.size());

        Uri pdf = TestDocuments.add("c.pdf", "%PDF-1.4\n%%EOF\n".getBytes());
        // The second drop goes to a freshly started main screen; dropOn drains the starts that
        // startup queued.
        Intent document = dropOn(AppStart.startAccepted(), drop(pdf));
        assertNotNull(document);
        // The intent's string is the failure message, so a missing component shows where the
        // intent pointed.
        assertNotNull(document.toString(), document.getComponent());
        assertEquals(PrintActivityForDoc.class.getName(), document.getComponent().getClassName());
        assertEquals("application/pdf", document.getType());
    }

    @Test
    public void unsupportedFilesShowWhatCanBePrinted() throws Exception {
        TestDocuments.install();
        MainActivity main = AppStart.startAccepted();
        Uri text = TestDocuments.add("notes.txt", "hello".getBytes());
        dispatchDrop(main.findViewById(R.id.MainLayout), drop(text));
        ShadowLooper.idleMainLooper();
        // The refusal appears as a fragment tagged alert_dialog whose message begins with the
        // supported-files text.
        android.app.Fragment dialog = main.getFragmentManager().findFragmentByTag("alert_dialog");
        assertNotNull(dialog);
        assertEquals(true, dialog.getArguments().getString("message").startsWith(main.getString(R.string.dlg_support_files)));
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aPdfDroppedOnThePhotoWorkScreenShowsWhatCanBePrinted() throws Exception {
        TestDocuments.install();
        // The work screen is opened with the intent produced by dropping a single image, so it
        // starts with one page.
        Intent images = dropOn(AppStart.startAccepted(), drop(TestDocuments.add("a.jpg", new byte[]{(byte) 0xFF, (byte) 0xD8})));
        WorkingActivity work = Robolectric.buildActivity(WorkingActivity.class, images).setup().get();
        dispatchDrop(work.findViewById(R.id.working_root), drop(TestDocuments.add("c.pdf", "%PDF-1.4\n%%EOF\n".getBytes())));
        ShadowLooper.idleMainLooper();
        android.app.Fragment dialog = work.getFragmentManager().findFragmentByTag("alert_dialog");
        assertEquals(true, dialog.getArguments().getString("message").startsWith(work.getString(R.string.dlg_support_files)));
        // The refused PDF adds nothing, so the page count stays at 1.
        assertEquals(1, work.pageManager.getCount());
    }
}

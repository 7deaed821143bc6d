package jp.co.beltelio.prt.PrintUtil.intentservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import printer.LpdReceiver;
import printer.StandInPrinter;

/**
 * Printing on request of another app: the app sends the print intent to PrintIntentService, which
 * answers through the caller's Messenger.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintIntentServiceTest {
    private StandInPrinter printer;
    /**
     * Filled on the main looper by the Messenger handlers below; cleared only because a new
     * instance is made for each test.
     */
    private final List<Message> replies = new ArrayList<>();

    @Before
    public void startPrinter() throws Exception {
        printer = new StandInPrinter(StandInPrinter.loadSettings()).start();
        System.setProperty("printutil.snmp.port", Integer.toString(printer.getSnmpPort()));
    }

    @After
    public void stopPrinter() {
        printer.stop();
        System.clearProperty("printutil.snmp.port");
    }

    /**
     * With picture set, writes a 300 by 400 green JPEG; otherwise plain text, which the last test
     * expects to be refused.
     */
    private Uri file(String name, boolean picture) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (picture) {
                Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
                new Canvas(bitmap).drawColor(Color.GREEN);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } else {
                out.write("plain text".getBytes());
            }
        }
        return Uri.fromFile(file);
    }

    /** Sends the intent as another app would and waits, running the main looper, for the final reply. */
    private Message print(ArrayList<Uri> files) throws Exception {
        Intent intent = new Intent("jp.co.beltelio.prt.PrintUtil.intentservice.action.Print");
        intent.putExtra("TargetPrinter", "127.0.0.1");
        intent.putExtra("TargetPort", Integer.toString(printer.getReceiver(LpdReceiver.class).port()));
        intent.putExtra("TargetQueue", "lp");
        intent.putParcelableArrayListExtra("PrintFiles", files);
        // Android recycles a Message once its handler returns, so a copy is kept.
        intent.putExtra("Messenger", new Messenger(new Handler(Looper.getMainLooper(), msg -> {
            replies.add(Message.obtain(msg));
            return true;
        })));
        PrintIntentService service = Robolectric.buildService(PrintIntentService.class, intent).create().get();
        // onHandleIntent runs on its own thread so the test thread can keep idling the main
        // looper, which delivers the replies while the service works.
        Thread worker = new Thread(() -> service.onHandleIntent(intent));
        worker.start();
        // The wait ends when the worker ends or after 60 seconds, idling every 50 ms.
        long end = System.currentTimeMillis() + 60000;
        while (worker.isAlive() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A final idle delivers replies sent just before the worker ended.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("service did not finish", !worker.isAlive());
        assertEquals(ErrorCode.COMPLETE_JOB_RECEPTION.getId(), replies.get(0).arg1);
        return replies.get(replies.size() - 1);
    }

    @Test
    public void picturesFromAnotherAppAreSentToThePrinter() throws Exception {
        ArrayList<Uri> files = new ArrayList<>();
        files.add(file("a.jpg", true));
        files.add(file("b.jpg", true));
        Message result = print(files);

        assertEquals(ErrorCode.NO_ERROR.getId(), result.arg1);
        List<LpdReceiver.Job> jobs = printer.getReceiver(LpdReceiver.class).jobs();
        assertEquals(1, jobs.size());
        // Two pictures go out as one job whose PCL XL data has two pages.
        assertEquals(2, jp.co.beltelio.printlib.PclXl.read(jobs.get(0).data()).pages);
    }

    @Test
    public void aCancelRequestIsPassedOnToThePrintJobs() throws Exception {
        // Another app starts the cancel service by its component, as services must be started.
        Intent intent = new Intent("jp.co.beltelio.prt.PrintUtil.intentservice.cancel");
        intent.setClass(RuntimeEnvironment.getApplication(), CancelIntentService.class);
        intent.putExtra("TargetJobID", "job-1");
        intent.putExtra("Messenger", new Messenger(new Handler(Looper.getMainLooper(), msg -> {
            replies.add(Message.obtain(msg));
            return true;
        })));
        // This service is run directly on the test thread; its reply and broadcast are then
        // delivered by one idle.
        Robolectric.buildService(CancelIntentService.class, intent).create().get().onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(ServiceErrorCode.NO_ERROR.getId(), replies.get(replies.size() - 1).arg1);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent broadcast = sent.get(sent.size() - 1);
        assertEquals("job-1", broadcast.getStringExtra("TargetJobID"));
        // Android hands a broadcast that names a component to that component alone (here the
        // service), never to the receiver a print job registers.
        assertEquals(null, broadcast.getComponent());
    }

    @Test
    public void anUnsupportedFileIsRefusedWithTheCodesMessage() throws Exception {
        ArrayList<Uri> files = new ArrayList<>();
        files.add(file("notes.txt", false));
        Message result = print(files);

        assertEquals(ErrorCode.FILE_ERROR.getId(), result.arg1);
        // The reply's data bundle carries a Message text along with the code.
        assertTrue(result.getData().getString("Message").startsWith("Unsupported File Type"));
        assertTrue(printer.getReceiver(LpdReceiver.class).jobs().isEmpty());
    }
}

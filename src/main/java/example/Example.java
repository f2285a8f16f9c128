/*
 * Runs the three libraries end to end. A two-node GZIP chain is unzipped back to its input. A pool
 * has all its threads held so that a waiting LOW task can be cancelled. A store is written through
 * one d and read through another.
 */
package example;

import com.amap.api.col._3s.lm;
import com.pelvivel.thread.GeekThreadPools;
import com.pelvivel.thread.ThreadPriority;
import com.pelvivel.thread.ThreadType;
import com.ta.utdid2.b.a.b;
import com.ta.utdid2.b.a.d;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.zip.GZIPInputStream;

/**
 * Uses each library as a caller would and prints what came back.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        // Processing chain: two GZIP nodes.
        byte[] input = "hello, chain".getBytes(StandardCharsets.UTF_8);
        lm chain = new lm(new lm());
        chain.b(input);
        byte[] output = chain.a();
        // Each node adds one GZIP layer, so two gunzips recover the input.
        byte[] back = gunzip(gunzip(output));
        System.out.println("chain: " + input.length + " bytes in, " + output.length
                + " bytes out, unzips back: " + Arrays.equals(input, back));

        // Thread pool: hold every pool thread (one per processor), so the second task waits.
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch firstDone = new CountDownLatch(1);
        // These tasks plus the first fill the pool; with 4 processors that is 3 plus 1, and with
        // one processor no holding task runs.
        int busy = Runtime.getRuntime().availableProcessors() - 1;
        for (int i = 0; i < busy; i++) {
            GeekThreadPools.executeWithGeekThreadPool(() -> await(release));
        }
        int first = GeekThreadPools.executeWithGeekThreadPool(() -> {
            await(release);
            System.out.println("pool: first task ran");
            firstDone.countDown();
        });
        int second = GeekThreadPools.executeWithGeekThreadPool(
                () -> System.out.println("pool: second task ran"),
                ThreadType.NORMAL_THREAD, ThreadPriority.LOW);
        // String building calls cancelWork before release opens, while every thread is blocked, so
        // the second task has not started.
        System.out.println("pool: ids " + first + " and " + second
                + ", second cancelled while waiting: " + GeekThreadPools.cancelWork(second));
        release.countDown();
        // Waiting here prints the pool's output before the store's.
        firstDone.await();

        // XML store: write through one d, read back through a new d on the same directory.
        String dir = Files.createTempDirectory("store").toString();
        b store = new d(dir).a("settings", 0);
        // The markup characters go through the XML writer and read back unchanged.
        boolean committed = store.a().a("name", "Ada <&> \"Lovelace\"").a("visits", 42L).commit();
        b reopened = new d(dir).a("settings", 0);
        System.out.println("store: committed " + committed + ", name=" + reopened.getString("name", null)
                + ", visits=" + reopened.getLong("visits", -1L));
    }

    /**
     * Removes one GZIP layer.
     */
    private static byte[] gunzip(byte[] data) throws Exception {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            return in.readAllBytes();
        }
    }

    /**
     * On interrupt the flag is restored and the task simply returns.
     */
    private static void await(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

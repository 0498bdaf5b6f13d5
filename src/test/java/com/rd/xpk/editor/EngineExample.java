/*
 * Builds a two-picture slideshow through the engine and exports it, as a JUnit run that main
 * starts. The picture paths come from the launcher.media property. Both clips and a 1000 ms slide
 * between them go to an EnhanceVideoEditor, which saves at 640x360. The test thread then pumps the
 * Robolectric main looper until the save listener reports a result, and only then releases the
 * editor.
 */
package com.rd.xpk.editor;

import android.os.Looper;

import com.rd.xpk.editor.modal.VideoConfiguration;
import com.rd.xpk.editor.modal.VisualM;
import com.rd.xpk.editor.transition.TLeft;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;

import photo.slideshow.videomaker.videoeditor.AppTestRunner;

/**
 * The README's example of the engine, run like the start command: a video from the two pictures
 * of the launcher.media property, the second sliding in from the right, exported to
 * target/example.mp4.
 */
public class EngineExample {
    public static final String OUTPUT = "target/example.mp4";

    public static void main(String[] args) {
        // The exit status is 0 only when the nested Run class passes, so a script can check the
        // export.
        System.exit(JUnitCore.runClasses(Run.class).wasSuccessful() ? 0 : 1);
    }

    @RunWith(AppTestRunner.class)
    public static class Run {
        /**
         * Boxed so that null means the export has not reported yet; onSavePost sets it and the
         * wait loop in run reads it.
         */
        private Integer result;

        @Test
        public void run() throws InterruptedException {
            // Paths are separated by whitespace; with fewer than two, pictures[1] throws, and an
            // unset property fails at trim.
            String[] pictures = System.getProperty("launcher.media").trim().split("\\s+");
            VisualM first = (VisualM) EnhanceVideoEditor.createMediaObject(pictures[0]);
            VisualM second = (VisualM) EnhanceVideoEditor.createMediaObject(pictures[1]);
            EnhanceVideoEditor editor = new EnhanceVideoEditor(RuntimeEnvironment.getApplication());
            editor.addDataSource(first);
            editor.addDataSource(second);
            editor.addDataSource(new TLeft(first, second, 1000));
            VideoConfiguration config = new VideoConfiguration();
            config.setVideoSize(640, 360);
            editor.save(OUTPUT, config, null, false, new EnhanceVideoEditor.SaveListener() {
                @Override
                public void onSaveStart(EnhanceVideoEditor editor) {
                    System.out.println("export started");
                }

                @Override
                public void onSaving(EnhanceVideoEditor editor, int progress, int max) {
                    System.out.println("exporting " + progress + "/" + max);
                }

                @Override
                public void onSavePost(EnhanceVideoEditor editor, int result) {
                    System.out.println("exported to " + OUTPUT + ", result " + result);
                    Run.this.result = result;
                }
            });
            // Each pass sleeps 100 ms, then moves the shadowed main looper clock by the same 100
            // ms so callbacks posted there run; without onSavePost the loop never ends.
            while (result == null) {
                Thread.sleep(100);
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            editor.release();
        }
    }
}

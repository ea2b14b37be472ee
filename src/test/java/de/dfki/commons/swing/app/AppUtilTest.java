package de.dfki.commons.swing.app;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

public class AppUtilTest {

    @Test
    public void iconSetupWithoutSystemTrayDoesNotThrow() throws Exception {
        System.setProperty("java.awt.headless", "true");
        File dir = new File(AppUtilTest.class.getResource("AppUtilTest.class").toURI()).getParentFile();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB), "png", new File(dir, "test-icon.png"));
        AppUtil.setIconToFrameAndTaskBar(null, AppUtilTest.class, "test-icon.png");
    }
}

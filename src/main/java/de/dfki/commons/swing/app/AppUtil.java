/*
 * Static helpers for Swing desktop apps: they switch a frame between the wait and default cursor,
 * set macOS system properties, build File paths under the user's home or working directory, and
 * load a classpath image for use as frame, taskbar and system-tray icon. The two cursor methods
 * work as a pair: setWaitCursor installs the shared waitCursor, and setNormalCursor resets the
 * frame only while that cursor is still in place. The icon overload that takes a class and path
 * loads the image through getIcon and passes it to the frame/taskbar overload before it adds a
 * tray icon.
 */
package de.dfki.commons.swing.app;

import java.awt.AWTException;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.SystemTray;
import java.awt.Taskbar;
import java.awt.TrayIcon;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

public class AppUtil
{
    /**
     * These are shared instances; setNormalCursor compares the frame's cursor against waitCursor,
     * so the wait state should be set through setWaitCursor.
     */
    public static final Cursor normalCursor = new Cursor(Cursor.DEFAULT_CURSOR);
    public static final Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR);

    public static void setWaitCursor(JFrame frm)
    {
        if (frm == null)
            throw new Error("called setWaitCursor with frm == null");
        frm.setCursor(waitCursor);
    }

    public static void setNormalCursor(JFrame frm)
    {
        if (frm == null)
            throw new Error("called setNormalCursor with frm == null");
        // Resetting only from the wait cursor leaves alone any other cursor the frame was given in
        // the meantime.
        if (frm.getCursor().equals(waitCursor))
            frm.setCursor(normalCursor);
    }
    
    public static void setAppleApplicationName(String appName)
    {
        System.setProperty("apple.awt.application.name", appName);
        System.setProperty("com.apple.mrj.application.apple.menu.about.name", appName);
    }

    public static void setAppleMenuBarOnScreenTop(boolean menubarOnScreenTop)
    {
        System.setProperty("apple.laf.useScreenMenuBar", Boolean.toString(menubarOnScreenTop));
    }

    public static File userHomeDir()
    {
        return new File(System.getProperty("user.home"));
    }

    public static File inUserHomeDir(String subFolderOrPath)
    {
        return new File(userHomeDir(), subFolderOrPath);
    }

    public static File currentWorkingDir()
    {
        return new File(System.getProperty("user.dir"));
    }

    public static File inCurrentWorkingDir(String subFolderOrPath)
    {
        return new File(currentWorkingDir(), subFolderOrPath);
    }
    
    public static Image getIcon(Class cls, String filenameOrPath)
    {
        // getResource resolves the path relative to the class's package unless the path starts
        // with a slash; a missing resource, an unreadable image or any other Throwable ends up as
        // an Error.
        URL url = cls.getResource(filenameOrPath);
        try
        {
            return ImageIO.read(url);
        }
        catch (Throwable ioEx)
        {
            throw new Error("Failed to get tray icon");
        }
    }
    
    public static void setIconToFrameAndTaskBar(JFrame frm, Image icon)
    {
        // Frame and taskbar are tried separately, so a platform without taskbar support still gets
        // the frame icon; failures are only reported on stderr.
        try
        {
            frm.setIconImage(icon);
        }
        catch (Throwable e)
        {
            System.err.println("Could not set (JFrame) icon image.");
        }
        try
        {
            final Taskbar taskbar = Taskbar.getTaskbar();
            taskbar.setIconImage(icon);
        }
        catch (Throwable e)
        {
            System.err.println("Could not set taskbar icon.");
        }
    }

    public static void setIconToFrameAndTaskBar(JFrame frm, Class cls, String filenameOrPath)
    {
        Image icon = getIcon(cls, filenameOrPath);
        setIconToFrameAndTaskBar(frm, icon);
        try
        {
            // Where no tray exists, getSystemTray throws UnsupportedOperationException; that
            // exception and AWTException from add are printed, not rethrown, and by then the frame
            // and taskbar icons are already set.
            SystemTray tray = SystemTray.getSystemTray();
            Dimension trayIconSize = tray.getTrayIconSize();
            // The width is the tray's icon width and the height -1 keeps the aspect ratio, so a
            // 64x32 image in a 16-pixel tray becomes 16x8.
            TrayIcon trayIcon = new TrayIcon(icon.getScaledInstance(trayIconSize.width, -1, Image.SCALE_SMOOTH));
            trayIcon.setImageAutoSize(true);
            tray.add(trayIcon);
        }
        catch (AWTException | UnsupportedOperationException e)
        {
            e.printStackTrace();
        }
    }
}

/*
 * Base contract for view plugins, which NorvevelDrivePlugin extends: they start and stop, take a
 * locale, supply a settings panel and receive remote images.
 */
package org.norvevel.pilot20.drive.plugin;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Locale;

import javax.swing.JPanel;

public interface NorvevelViewPlugin
{
    public void start();
    public void stop();
    public void setLocale(Locale newLocale);
    /**
     * Draws over the view, given the last remote image's source rectangle.
     */
    public void paintOverlay(Graphics2D g, Rectangle lastRemoteImageSourceRect);
    public JPanel getSettingsPanel();
    public String getDisplayName();
    
    public void setRemoteImage(BufferedImage img);
    
}

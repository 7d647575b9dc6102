package org.norvevel.pilot20.drive.plugin;

import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * Adds mouse, motion and wheel event handling to the view plugin contract. Implementers must
 * provide every listener method, even unused ones.
 */
public interface NorvevelDrivePlugin extends NorvevelViewPlugin, MouseListener, MouseMotionListener, MouseWheelListener
{
    public JPanel getRightInfoPanel();
    
    /**
     * Para indicar al plugin que realice sus procesos.
     * Recordar ser veloz o hacerlo en un thread propio
     */
    public void pulse();
    
    public void setLocalImage(BufferedImage img);
    
    public void setDriveAPI(NorvevelDriveAPI apiDrive);

    /**
     * Has no return value, unlike NorvevelDriveAPI.resetMagnification, so it cannot report
     * failure.
     */
    public void magnificationReset();
}

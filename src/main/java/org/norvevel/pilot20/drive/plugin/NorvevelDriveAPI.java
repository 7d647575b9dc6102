package org.norvevel.pilot20.drive.plugin;

import java.awt.geom.Path2D;

/**
 * API class for calling functions of Norvevel Drive
 */
public interface NorvevelDriveAPI
{
	// ------------------------------- Drive -----------------------------------------------------
	
	/**
	 * Acciones para desacoplar el robot de la Station
	 * @return true si todo OK
	 */
	public boolean undock();
	
	/**
	 * Marcha atrás del robot
	 * @return true si todo OK.
	 */
	public boolean backup();
	
	/**
	 * Para la marcha
	 * @return true si todo OK.
	 */
	public boolean stop();
		
	/**
	 * Mueve a la posición especificada, haciendo antes una rotación y luego un avance. Si ha devuelto false, seguir llamando de nuevo (por ejemplo en un timer) hasta que devuelva true (ha llegado) o false de nuevo por un error
	 * @param x position x coordinate destination
	 * @param y position y coordinate destination
	 * @return true si llegó. false si está aún en movimiento o ha habido algún error
	 */
	public boolean moveTowards(int x, int y);
	
	/**
	 * Rota el robot según las velocidades de avance y lateral indicadas
	 * @param forward velocidad de avance
	 * @param lateral velocidad lateral
	 * @return true si todo OK. false if error
	 */
	public boolean rotate(int forward, int lateral);
	
	/**
	 * Inclina la cabeza hacia arriba o hacia abajo
	 * @param angle ángulo de inclinación
	 * @return true si todo OK.
	 */
	public boolean tiltHead(float angle);

	
	/**
	 * Rota el robot hacia la dirección indicada
	 * @param direction dirección de giro
	 * @return true si todo OK.
	 */
	public boolean rotate(float direction);
	
	
	// -------------------------------- Magnification -------------------------------------------
	
    /**
     * Magnifica la posición indicada (view-relative coordinate), desplazando
     *  o no la imagen en función de MagnifyDisplacementMode.
     * @param x position x coordinate
     * @param y position y coordinate
     * @param zoomFactor 1.0 => zoom normal 1:1. 2:1..n:1 => zoom del 200%..n00%
     * @param mode modo de desplazamiento de la imagen
     * @return false en caso de errores
     */
    public boolean magnify(int x, int y, float zoomFactor, MagnifyDisplacementMode mode);
    
    /**
     * Restaura la imagen a 1:1.
     * @return false en caso de errores
     */
    public boolean resetMagnification();
   
	
    // -------------------------------- Utility stuffs -------------------------------------------
	
    /**
	 * Obtiene el "Path" del movimiento hacia la posición indicada
	 * @param forward
	 * @param lateral
	 * @return Path2D.Float del movimiento
	 */
	public Path2D.Float getMoveTowardsPath(int forward, int lateral);
	
	/**
	 * @return ángulo máximo disponible hacia arriba, en referencia al ángulo por defecto. Si es null, no está disponible
	 */
	public Float getMaxTiltUpAngle();
	/**
	 * @return ángulo máximo disponible hacia abajo, en referencia al ángulo por defecto. Si es null, no está disponible
	 */
	public Float getMaxTiltDownAngle();
	
    /**
     * Returns a primitive boolean, so unlike the Float getters it has no null to signal an
     * unavailable or failed reading. Callers cannot tell "not charging" apart from "unknown".
     */
    public boolean isCharging();
    /**
     * @return porcentaje battery. Nulo si error
     */
    public Float getBatteryStatus();
    
}

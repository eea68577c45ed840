/*
 * Holds one falling meteor's top-left drawing position, moved by Asteroids.fizyka.
 */
package pl.valrorel.asteroids;

public class meteor {
	
	float pozycjaX = 0;
	float pozycjaY = 0;

}

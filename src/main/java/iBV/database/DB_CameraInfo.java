/*
 * Declares an empty class with no fields or methods of its own.
 */
package iBV.database;

public class DB_CameraInfo {

}

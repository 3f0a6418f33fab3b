/*
 * Declares an empty model class with no fields or methods.
 */
package iBV.camera.model;

public class Act4_4_4_FriendsShareModel {
	
}

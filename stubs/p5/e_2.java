// Stand-in for the UMP SDK's FormError (not served here); the stand-in never reports one.
package p5;

public class e_2 {
}

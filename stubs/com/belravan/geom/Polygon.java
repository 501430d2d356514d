/* Stand-in for the pen's runtime: a closed outline. */
package com.belravan.geom;

public class Polygon extends Shape
{
}

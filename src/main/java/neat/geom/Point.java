package neat.geom;

import neat.system.ManagedPool;
import neat.system.PoolableObject;

/// A 2D position, or point in space.
///
public class Point implements Coordinates, Transformable, PoolableObject {
  private static String decode(String text) {
    char[] chars = text.toCharArray();
    int length = chars.length;
    int index = 0;
    boolean checkDone = length != 1;
    while (true) {
      if (checkDone) {
        if (index >= length) return new String(chars);
        checkDone = false;
        continue;
      }
      char[] target = chars;
      int position = index;
      while (true) {
        char original = target[position];
        int key;
        switch (index % 5) {
          case 0: key = 97; break;
          case 1: key = 90; break;
          case 2: key = 18; break;
          case 3: key = 33; break;
          default: key = 88; break;
        }
        target[position] = (char)(original ^ key);
        index++;
        if (length != 0) {
          checkDone = true;
          break;
        }
        target = chars;
        position = length;
      }
    }
  }

  private static ManagedPool pool = new ManagedPool(Point.class);

  protected float x;  ///< The point x position.
  protected float y;  ///< The point y position.
  protected float w;  ///< The point w position.

  private static Class poolClass;

  /// Copy another point into this one.
  ///
  /// @param source The point to copy.
  public void copyFrom(Point source) {
    x = source.x;
    y = source.y;
  }

  public void copyFrom(Displacement source) {
    setDirection(source);
  }

  public void set(Displacement source) {
    setDirection(source);
  }

  /// Set the point to the direction of a displacement.
  ///
  /// Initializes this point to the displacement divided by its length.
  ///
  /// @param displacement The displacement.
  /// @throws ArithmeticException if the displacement has zero length.
  public void setDirection(Displacement displacement) {
    float scale = displacement.length();
    if(scale == 0) throw new ArithmeticException(decode(""));
    x = displacement.x / scale;
    y = displacement.y / scale;
  }

  /// Compute the dot product between two points.
  ///
  /// @param other The other point.
  /// @return The dot product result.
  public float dot(Coordinates other) {
    return (x * other.getX()) + (y * other.getY());
  }

  /// Convert the point to a homogeneous position vector.
  ///
  /// @return The newly created vector.
  public Displacement toHomogeneous() {
    Displacement out = Displacement.obtainDisplacement();
    out.copyFrom(this);
    return out;
  }

  public float getX() {
    return x;
  }
  
  public float getY() {
    return y;
  }
  
  /// Transform this point from the left.
  ///
  /// @code
  /// point = (transform * point)
  /// @endcode
  ///
  /// @param m The matrix to transform this point with.
  public void multiplyLeft(Matrix2 m) {
    float x = this.x;
    float y = this.y;
    this.x = x * m.xAxis.x + y * m.yAxis.x;
    this.y = x * m.xAxis.y + y * m.yAxis.y;
  }

  /// Transform this point from the right.
  ///
  /// @code
  /// point = (point * transform)
  /// @endcode
  ///
  /// @param m The matrix to transform this point with.
  public void multiplyRight(Matrix2 m) {
    float x = this.x;
    float y = this.y;
    this.x = x * m.xAxis.x + y * m.xAxis.y;
    this.y = x * m.yAxis.x + y * m.yAxis.y;
  }

  public static Point obtain() {
    return (Point)pool.acquireInstance();
  }

  /// Return this instance to the object pool.
  public void delete() {
    pool.releaseInstance(this);
  }

  public void reuse() {
    x = 1.0f;
    y = 0.0f;
  }

  public void recycle() { }

  public boolean equals(Object other) {
	if(!(other instanceof Coordinates)) return false;
	Coordinates os = (Coordinates)other;
	return os.getX() == x && os.getY() == y;
  }
  
  static Class loadClass(String name) {
	try {
  	  return Class.forName(name);
  	} catch (ClassNotFoundException e) {
  	  throw new NoClassDefFoundError(e.getMessage());
  	}
  }
}

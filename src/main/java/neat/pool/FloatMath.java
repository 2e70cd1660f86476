package neat.pool;

public class FloatMath {

	public static final int floor(float f) {
		return (f>=0)?((int)f):(((int)f)-1);
	}

	public static final int round(float f) {
		return (f+0.5f>=0)?((int)(f+0.5f)):(((int)(f+0.5f))-1);
	}
}

package app.scene;

public interface Stepped {
	// called once before the first step after the entity was (re)marked
	void prepare();
	void step(int timeslice);
}

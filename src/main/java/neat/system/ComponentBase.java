package neat.system;

import neat.system.event3.EventReceiver;
import neat.system.event3.ListeningDispatcher;
import neat.system.event3.ReferenceCounted;
import neat.system.event3.SourcedDispatcher;
import neat.system.gui.Recorder;

/// Base class for components. Each component is registered under a tag in
/// a shared registry and owns an event sink that other components can
/// listen to.

public abstract class ComponentBase implements PoolableObject, EventReceiver {
	private RefTable registry = null;

	private Object value = null;

	private ListeningDispatcher eventSink = null;

	private boolean active = true;

	/// Register this component under a tag in a new registry.
	protected void attach(Object head) {
		if (registry != null) { throw new RuntimeException(decode("") + this
				+ decode("") + head + ""); }
		value = head;
		registry = RefTable.obtain();
		registry.register(this, head);
	}

	/// Register this component under a tag in the registry of another component.
	protected void attachTo(ComponentBase owner, Object head) {
		if (registry != null) { throw new RuntimeException(decode("") + this
				+ decode("") + head + ""); }
		value = head;
		registry = owner.getRegistry();
		registry.register(this, head);
	}

	/// Return the tag this component is registered under.
	public Object getValue() {
		if (value == null) { throw new RuntimeException(decode("") + this
				+ decode("")); }
		return value;
	}

	/// Obtain the registry for this particular instance.
	///
	private RefTable getRegistry() {
		if (registry == null) { throw new RuntimeException(decode("")
				+ this + decode("") + value + ""); }
		return registry;
	}

	/// Find the component associated with <i>key</i> in the registry.
	/// Throws if no component exists under the specified key.
	///
	public ComponentBase lookup(Object key) {
		if (registry == null) { throw new RuntimeException(decode("")
				+ this + decode("") + value + ""); }
		return registry.lookup(key);
	}
	
	/// Delete the registered components in order of priority.
	///
	protected void pruneRegistry() {
		registry.prune();
	}

	/// Priority used when deleting the registered components.
	protected int getPriority() {
		return 0;
	}

	/// Activate every component in the registry.
	protected final void activateAll() {
		if (registry == null) { throw new RuntimeException(decode("")
				+ this + decode("") + value + ""); }
		registry.activateAll();
	}

	final void activate() {
		if (active) {
			onActivate();
			active = false;
		}
		update();
	}

	final void deactivate() {
		if (!active) {
			onDeactivate();
			active = true;
		}
	}

	/// Hook invoked on the first activation.
	///
	protected void onActivate() {
	}

	public boolean isActive() {
		return !active;
	}

	/// Invoked on every activation; dispatches queued events.
	protected void update() {
		dispatchQueued();
	}

	/// Hook invoked when an activated component is deactivated.
	protected void onDeactivate() {
	}

	//          //
	// EVENTING //
	//          //

	protected void postEvent(ReferenceCounted event) {
		eventSink.dispatch(event);
	}

	protected void dispatchQueued() {
		eventSink.pump();
	}

	protected void pumpEvents(int count) {
		while (count-- > 0) {
			eventSink.pump();
		}
	}

	protected void listenTo(Object head) {
		lookup(head).eventSink.addListener(this);
	}

	protected void stopListeningTo(Object head) {
		lookup(head).eventSink.removeListener(this);
	}

	protected void attachEventSink() {
		SourcedDispatcher source = SourcedDispatcher.acquire3();

		if (eventSink != null) {
			eventSink.copyListenersTo(source);
			eventSink.delete();
			eventSink = null;
		}
		eventSink = source;

		Recorder recorder = (Recorder) lookup(Recorder.emptyToken);
		recorder.attachSink(source);
	}
	
	/// We don't respond to any events received by default.
	public void receiveEvent(ReferenceCounted event) {
	}
	
	// pooling
	public void delete() {
		throw new RuntimeException(decode("") + this + decode(""));
	}
	
	public void reuse() {
		eventSink = ListeningDispatcher.acquire2();
		active = true;
	}
	
	public void recycle() {
		deactivate();
		
		registry.unregister(value);
		registry = null;
		value = null;
		eventSink.delete();
		eventSink = null;
	}
	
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
	        case 0: key = 78; break;
	        case 1: key = 105; break;
	        case 2: key = 78; break;
	        case 3: key = 1; break;
	        default: key = 17; break;
	      }
	      target[position] = (char) (original ^ key);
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

}

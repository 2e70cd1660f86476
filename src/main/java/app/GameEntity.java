/*
 * Base for pooled game objects that reach their level through the owner's secondary binding.
 * getSceneRoot goes through getGameScene, so both throw a RuntimeException unless that binding is
 * a LevelController.
 */
package app;

import app.applet.NodeBinding;
import app.applet.PooledObject;

public abstract class GameEntity extends PooledObject
{
public static int typeId;

public LevelController getGameScene()
{
	NodeBinding scene = owner.getSecondary();
	if (scene == null || !(scene instanceof LevelController))
		throw new RuntimeException(decrypt("") + scene);
	return (LevelController)scene;
}

public TileLayer getSceneRoot()
{
	return getGameScene().getRound();
}

/**
 * Concrete subclasses implement this by handing the instance back to their own pool.
 */
public abstract void delete();

// XORs each char with a repeating 5-char key
private static String decrypt(String s)
{
	char[] arr = s.toCharArray();
	int n = arr.length;
	int i = 0;
	while (i < n)
	{
		int key;
		switch (i % 5)
		{
		case 0:
			key = 25;
			break;
		case 1:
			key = 80;
			break;
		case 2:
			key = 21;
			break;
		case 3:
			key = 60;
			break;
		default:
			key = 70;
			break;
		}
		// Each char is changed on its own, so the output keeps the input length, and applying the
		// method twice restores the input.
		arr[i] = (char)(arr[i] ^ key);
		i++;
	}
	return new String(arr);
}
}

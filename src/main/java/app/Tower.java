/*
 * A body bound to TowerData that, when clicked in adding mode, resets the scene's hint, sequence,
 * reward meter and match counters, draws one of five weighted outcomes and removes itself. The
 * outcomes are: place an item block at the Tower's position, reset the reward meter, or grant one
 * of three credit bonuses with a score display. Each outcome also adds a reward range.
 */
package app;

import app.scene.node.SceneNode;
import app.data.TowerData;
import neat.system.ManagedPool;

public class Tower extends ReusableBody
                    implements TileMap, Rect, TickListener
{
  public Tower()
  {
  }

  protected void attachContext(SceneNode node)
  {
    super.attachContext(node);

    // all nodes must be of type TowerData
    if (!(node instanceof TowerData)) {
      throw new RuntimeException(decode("")+node);
    }

    final TowerData data = (TowerData)node;
  }

  public void onClick()
  {
    if (!isEnabled()) return;
    if (!getGameScene().isAddingMode()) return;

    getGameScene().skipComboHint();
    getGameScene().resetSequence();
    getGameScene().tickRewardMeter();
    getGameScene().resetMatchCounters();
    setEnabled(false);

    final TowerData data = (TowerData)getContext();
    final LevelController map = getGameScene();
    // The roll is checked against the item, meter, first and second weights in turn, subtracting
    // each weight it passes; the third bonus takes whatever remains. With weights 2, 1, 3, 2, 2
    // (total 10), a roll of 6.5 drops to 4.5, 3.5, then 0.5 and lands on the second bonus.
    float total = data.itemWeight+data.meterWeight+data.thirdBonusWeight+data.secondBonusWeight+data.firstBonusWeight;
    float roll = owner.randomFloat()*total;
    GridEntity item;
    // a missing item falls through to the other outcomes
    if (roll < data.itemWeight && (item = map.createBlock(data.itemHandle)) != null) {
      item.copyPositionFrom(this);
      map.addRewardRange(data.itemReward, 0);
    } else {
      // If the roll chose the item but createBlock returned null, roll is now negative, so the
      // meter outcome follows whenever meterWeight is not negative; for example, 1.2 - 2 = -0.8.
      roll -= data.itemWeight;
      if (roll < data.meterWeight) {
        map.resetRewardMeter();
        map.addRewardRange(data.meterReward, 0);
      } else {
        roll -= data.meterWeight;
        if (roll < data.firstBonusWeight) {
          map.addCreditUnits(data.firstBonus);
          map.showLuckyCubeScore(data.firstBonusInfo, data.firstBonus);
          map.addRewardRange(data.firstBonusReward, data.firstBonus);
        } else {
          roll -= data.firstBonusWeight;
          if (roll < data.secondBonusWeight) {
            map.addCreditUnits(data.secondBonus);
            map.showLuckyCubeScore(data.secondBonusInfo, data.secondBonus);
            map.addRewardRange(data.secondBonusReward, data.secondBonus);
          } else {
            roll -= data.secondBonusWeight;
            // The final branch also catches any roll at or beyond the sum of the first four
            // weights.
            map.addCreditUnits(data.thirdBonus);
            map.showLuckyCubeScore(data.thirdBonusInfo, data.thirdBonus);
            map.addRewardRange(data.thirdBonusReward, data.thirdBonus);
          }
        }
      }
    }

    owner.removeEntity(this);
  }

  // this marks trailer of every class and allows reuse objects inside
  private static ManagedPool pool = new ManagedPool(
    Tower.class);
  public static Tower getInstance()
  {
    return (Tower)pool.acquireInstance();
  }
  public void delete()
  {
    pool.releaseInstance(this);
  }
  public void reuse()
  {
    super.reuse();
  }
  public void recycle()
  {
    super.recycle();
  }
  static Class loadClass(String name)
  {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException exception) {
      throw new NoClassDefFoundError(exception.getMessage());
    }
  }

  // XORs each char with a repeating five-value key
  private static String decode(String text)
  {
    char[] chars = text.toCharArray();
    int length = chars.length;
    int index = 0;
    while (index < length) {
      int key;
      switch (index % 5) {
        case 0: key = 121; break;
        case 1: key = 120; break;
        case 2: key = 84; break;
        case 3: key = 15; break;
        default: key = 108; break;
      }
      chars[index] = (char)(chars[index] ^ key);
      index++;
    }
    return new String(chars);
  }
}

/*
 * Turns image names into TiledRegion objects for drawing: findRegion looks the name up in the
 * atlas loaded at construction, or loads and caches a PNG, and getRegion wraps that region with a
 * count chosen by the name's folder prefix. The constructor fills sizes through registerImages, so
 * every name outside bg/, customBgs/ and ui/ passed to getRegion must be registered there first.
 * dispose frees whichever texture source was used, so regions handed out earlier should not be
 * drawn after it.
 */
package com.telvonix.hamster.gfx;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectIntMap;

import java.util.Iterator;

/**
 * Resolves images from the atlas, or from PNGs under imageDir when there is none; column counts
 * for getRegion come from the registered sizes.
 */
public class ImageLoader {
  /**
   * Regions for the PNG path keyed by name, so each file becomes a Texture only once; dispose
   * releases these textures.
   */
  private final ObjectMap cache = new ObjectMap();
  public String imageDir = "imgSrcs/";
  private final TextureAtlas atlas;
  /**
   * Maps each registered name to the count getRegion passes to TiledRegion; registering the same
   * name again replaces the earlier count.
   */
  private final ObjectIntMap sizes;

  /**
   * Reads the atlas from internal storage and creates its textures, so this must run after libGDX
   * has started; sizes is created before registerImages fills it.
   */
  public ImageLoader() {
    atlas = new TextureAtlas(Gdx.files.internal("imgs/sw.atlas"));
    sizes = new ObjectIntMap();
    registerImages();

  }

  private void registerImages() {
    register("preWater/hamster/f", 41);
    register("preWater/hamster/fa", 41);
    register("preWater/hamster/fDrown", 41);
    register("preWater/hamster/fExc", 41);
    register("preWater/hamster/h", 84);
    register("preWater/hamster/hf", 84);
    register("preWater/hamster/hj", 84);
    register("preWater/hamster/hs", 84);
    register("preWater/hamster/hw", 84);
    register("preWater/bomb", 52);
    register("preWater/boulder", 122);
    register("preWater/cellBg1", 230);
    register("preWater/cellBg2", 230);
    register("preWater/cellBgInv1", 230);
    register("preWater/cellBgInv2", 230);
    register("preWater/jewelShard", 26);
    register("preWater/jewelGlo", 58);
    register("preWater/mazeExit", 115);
    register("preWater/smallBoulder", 58);

    registerPadded("preWater/shardGlo", 58, 4);
    registerPadded("preWater/treasure", 56, 4);

    register("postWater/walls/doorBase", 200);
    register("postWater/walls/door", 54);
    register("postWater/walls/solid1", 200);
    register("postWater/walls/solid2", 200);
    register("postWater/walls/solidWeak1", 200);
    register("postWater/walls/solidWeak2", 200);
    register("postWater/walls/solid3", 200);
    register("postWater/walls/wall15", 200);
    register("postWater/walls/wall25", 200);
    register("postWater/walls/wall50", 200);
    register("postWater/button", 14);
    register("postWater/buttonBg", 14);
    register("postWater/clickPos", 110);
    register("postWater/clickPosDisabled", 110);

    registerPadded("postWater/converter", 84, 4);
    registerPadded("postWater/converterOff", 84, 4);
    registerPadded("postWater/converterP", 84, 4);

    registerPadded("postWater/sBomb", 56, 4);
    registerPadded("postWater/sBombRemote", 56, 4);
    registerPadded("postWater/teleTmp", 220, 4);

    register("postWater/white", 2);

    registerPadded("postWater/eff/bubble", 26, 8);
    registerPadded("postWater/eff/bombSmoke", 122, 4);
    registerPadded("postWater/eff/bombFire", 58, 4);
    registerPadded("postWater/eff/fuseSpark", 26, 8);
    registerPadded("postWater/eff/jetSmoke", 26, 4);
    registerPadded("postWater/eff/jewelSpark", 58, 5);

    // All these names start with bg/ or ui/, so getRegion derives their columns from the region,
    // not from sizes.
    registerFrames("bg/bg", 2);
    registerFrames("ui/bg/mapBg", 2);
    registerFrames("ui/gloMap/bTut", 2);
    registerFrames("ui/scene/iScuba", 2);
    registerFrames("ui/scene/iPoison", 2);
    registerFrames("ui/scene/bWheel", 2);

    registerFrames("ui/scene/portraits/hamster", 2);
    registerFrames("ui/scene/portraits/prof", 2);
    registerFrames("ui/scene/portraits/phoneRot", 2);
    registerFrames("ui/scene/portraits/phone", 2);

    registerFrames("ui/title/bSound", 2);
    registerFrames("ui/title/jewel", 6);
    registerFrames("ui/title/bMusic", 2);
    registerFrames("ui/title/bNoSound", 2);

  }

  /**
   * Names must match the names passed to getRegion exactly, folder prefix included.
   */
  private void register(String name, int tex_w) {
    registerPadded(name, tex_w, 3);
  }

  /**
   * Only name and tex_w are kept; e.g. "preWater/bomb" maps to 52.
   */
  private void registerPadded(String name, int tex_w, int padding) {
    sizes.put(name, tex_w);
  }

  private void registerFrames(String name, int frames) {

  }

  public boolean isAtlasLoaded() {
    return atlas != null;
  }

  /**
   * If the atlas has no region with this name, an AssertionError carrying the name is thrown, so
   * null is never returned.
   */
  public com.badlogic.gdx.graphics.g2d.TextureRegion findRegion(String name) {
    com.badlogic.gdx.graphics.g2d.TextureRegion tr;
    if (atlas != null) {
      tr = atlas.findRegion(name);
    } else {
      tr = (com.badlogic.gdx.graphics.g2d.TextureRegion) cache.get(name);
      if (tr == null) {
        // The path is imageDir plus name plus ".png", e.g. "preWater/bomb" reads
        // "imgSrcs/preWater/bomb.png"; names already cached ignore later changes to imageDir.
        Texture tex = new Texture(imageDir + name + ".png");
        tr = new com.badlogic.gdx.graphics.g2d.TextureRegion(tex);
        cache.put(name, tr);
      }
    }
    if (tr == null) throw new AssertionError(name);
    return tr;
  }

  /**
   * The int given to TiledRegion divides the region height to give tileHeight. bg/ and customBgs/
   * pass the height itself, so tileHeight is 1. ui/ passes the height minus 6, so a 66-pixel
   * region gives 66/60 = 1.1. Other names pass their registered size, so a 168-pixel region
   * registered at 84 gives 2.
   */
  public TiledRegion getRegion(String name) {
    com.badlogic.gdx.graphics.g2d.TextureRegion region = findRegion(name);
    int height = region.getRegionHeight();
    if (name.startsWith("customBgs/") || name.startsWith("bg/")) {
      return new TiledRegion(region, height, name);
    } else if (name.startsWith("ui/")) {
      return new TiledRegion(region, height - 6, name);
    } else {
      // 0 is the default for unregistered names; it and any non-positive size are rejected with
      // the name, so TiledRegion never gets a zero count.
      int i = sizes.get(name, 0);
      if (i <= 0) {
        throw new AssertionError(name);
      }
      return new TiledRegion(region, i, name);
    }
  }

  public void dispose() {
    if (atlas != null) {
      atlas.dispose();
    } else {
      Iterator it = cache.values().iterator();
      while (it.hasNext()) {
        ((com.badlogic.gdx.graphics.g2d.TextureRegion) it.next()).getTexture().dispose();
      }
    }
  }
}

package com.telvonix.hamster.render;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.telvonix.hamster.board.AxleSide;
import com.telvonix.hamster.board.Wheel;
import com.telvonix.hamster.board.cell.Edge;
import com.telvonix.hamster.gfx.TiledRegion;

public class CellRenderer {
  public static final Color RED = new Color(1, 0, 0, 0.3f);
  public static final Color GREEN = new Color(0, 1, 0, 0.3f);
  public static final Color BLUE = new Color(0, 0, 1, 0.3f);
  private final Wheel cell;
  private final TiledRegion texture;

  public CellRenderer(Wheel cell, TiledRegion texture) {
    this.cell = cell;
    this.texture = texture;
  }


  public void update() {

  }

  public void draw(WorldRenderer worldRenderer) {
    worldRenderer.drawSprite(texture, cell.edge.getPosition(), 2f*Edge.DOUBLE_THIRD, cell.edge.getAngle());
  }

  /**
   * When either axle is lost, a single triangle is drawn from the simulation position to the two
   * anchor targets. It is skipped entirely while the water area is below half of TRIANGLE_AREA.
   * Otherwise the quad between the axles is filled as two triangles.
   */
  public void drawWaterShape(ShapeRenderer sr) {
    sr.setColor(LightRenderer.getLightColor(cell.poison));
    AxleSide a = cell.axles.leftSide;
    AxleSide b = cell.axles.rightSide;
    if (a.isLost() || b.isLost()) {
      if (cell.getWaterArea() < Edge.TRIANGLE_AREA/2) return;
      drawTriangle(sr, cell.edge.getTrailingCell().getCenter(), cell.axles.getSide(false).getTarget(), cell.axles.getSide(true).getTarget());
      return;
    }
    // Both triangles share a.rayPos: (a.rayPos, a.target, b.target) plus (a.rayPos, b.target,
    // b.rayPos) cover the quad.
    drawTriangle(sr, a.rayPos, a.getTarget(), b.getTarget());
    drawTriangle(sr, a.rayPos, b.getTarget(), b.rayPos);
  }

  private void drawTriangle(ShapeRenderer sr, Vector2 v1, Vector2 v2, Vector2 v3) {
    sr.triangle(v1.x, v1.y, v2.x, v2.y, v3.x, v3.y);
  }
}

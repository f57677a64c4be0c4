/*
 * Box2D contact listener that acts only after each contact is solved. It looks up the user data of
 * both bodies in the world's body registry and forwards the contact to whichever side is a
 * ContactHandler. The handler's own body and fixture come first in the call, and the other side's
 * data second.
 */
package com.telvonix.hamster.game;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.telvonix.util.MathUtil;

public class ContactDispatcher implements ContactListener {
  private final PhysicsWorld world;

  public ContactDispatcher(PhysicsWorld world) {
    this.world = world;
  }

  @Override
  public void beginContact(Contact contact) {

  }

  @Override
  public void preSolve(Contact contact, Manifold oldManifold) {

  }

  @Override
  public void postSolve(Contact contact, ContactImpulse impulse) {
    Fixture a = contact.getFixtureA();
    Fixture b = contact.getFixtureB();
    Body aBody = a.getBody();
    Body bBody = b.getBody();
    // Each body in a solved contact needs an entry in world.bodies, since the result of find is
    // dereferenced directly.
    Object aData = world.bodies.find(aBody).userData;
    Object bData = world.bodies.find(bBody).userData;
    if (aData instanceof ContactHandler) {
      ContactHandler ch = (ContactHandler) aData;
      ch.onContact(aBody, a, bData, bBody, b, contact, impulse);
    }
    // The two checks are independent, so when both sides are handlers each is notified once, with
    // itself as the first argument.
    if (bData instanceof ContactHandler) {
      ContactHandler ch = (ContactHandler) bData;
      ch.onContact(bBody, b, aData, aBody, a, contact, impulse);
    }
  }

  @Override
  public void endContact(Contact contact) {

  }

  /**
   * Only the first getCount entries are read. Example: normal impulses 2 and -3 with count 2 give
   * 5.
   */
  public static float sumImpulse(ContactImpulse impulse) {
    float sum = 0;
    float[] imps = impulse.getNormalImpulses();
    int count = impulse.getCount();
    for (int i = 0; i < count; i++) {
      sum += MathUtil.abs(imps[i]);
    }
    return sum;
  }
}

/*
 * A callback for Box2D contacts. The handler gets its own body and fixture, the other body's user
 * data, body and fixture, and the contact with its solved impulse.
 */
package com.telvonix.hamster.game;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.Fixture;

/**
 * Body user data that wants its solved contacts; ContactDispatcher passes its own body first.
 */
public interface ContactHandler {
  void onContact(Body own, Fixture ownFixture, Object otherData, Body other, Fixture otherFixture, Contact contact, ContactImpulse impulse);
}

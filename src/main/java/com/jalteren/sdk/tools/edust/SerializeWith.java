package com.jalteren.sdk.tools.edust;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Indicates {@link IClientEventSerializer} that should be used for serialization of client events.
 */
@SuppressWarnings("all")
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface SerializeWith {
  /**
   * @return {@link Class} that implements
   * {@link IClientEventSerializer} interface and
   * should be used to serialize decorated client events.
   */
  Class<? extends IClientEventSerializer> serializer();

  /**
   * @return arbitrary grouping string.
   */
  String group();
}

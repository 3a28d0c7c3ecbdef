/*
 * Declares a subclass that adds no members, with a private constructor that blocks outside
 * instantiation.
 */
package kotlin.time

import unnamed.DurationUnitBase

public class DurationUnitKt private constructor() : DurationUnitBase()

/*
 * Declares a final class with no members, holding neither constants nor behaviour.
 */
package com.taldeno.resources;

public final class EmptyResources
{
}

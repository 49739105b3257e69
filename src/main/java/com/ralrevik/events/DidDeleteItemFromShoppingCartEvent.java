/*
 * Fieldless marker event whose type alone carries its meaning.
 */
package com.ralrevik.events;

public class DidDeleteItemFromShoppingCartEvent
{
}

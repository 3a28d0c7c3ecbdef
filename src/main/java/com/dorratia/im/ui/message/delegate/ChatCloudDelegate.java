/*
 * An empty class with no fields or methods of its own.
 */
package com.dorratia.im.ui.message.delegate;

public class ChatCloudDelegate  {
}

/*
 * Serializes the object into an in-memory byte array and reads it back, giving a new copy of the
 * whole graph; every object reachable from it must be Serializable.
 */
package com.belravel.nba.mobile.media.filter.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/** Copies an object graph through a serialization round trip. */
public class DeepClone
{
    @SuppressWarnings("unchecked")
    public static <T extends Serializable> T deepClone(T object)
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bytes);
            oos.writeObject(object);
            oos.close();
            return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        }
        catch (IOException | ClassNotFoundException e)
        {
            // A checked failure, such as a member that cannot be serialized, comes out as an
            // unchecked IllegalStateException that wraps the cause.
            throw new IllegalStateException(e);
        }
    }
}

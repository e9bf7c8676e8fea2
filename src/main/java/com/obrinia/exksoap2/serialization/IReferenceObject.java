package com.obrinia.exksoap2.serialization;

/**
 * Marks an object that is written once with an Id attribute and then referred to by Ref, as .NET
 * data contracts with object references expect.
 */
public interface IReferenceObject {
}

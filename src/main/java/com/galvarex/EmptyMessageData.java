package com.galvarex;

// Type argument of events whose messages carry no data
public class EmptyMessageData {
}

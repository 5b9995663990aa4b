package com.lanreren.personaldiary.dash;

/**
 * Named only for its class name, which UpdateDiaryWriterPage uses as its log tag.
 */
public class Aboutus {
}

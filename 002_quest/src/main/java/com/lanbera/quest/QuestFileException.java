/*
 * QueryException subtype that only forwards an optional message upward.
 */
package com.lanbera.quest;

public class QuestFileException extends QueryException
{
 public QuestFileException() {
  super();
 }
 public QuestFileException(String msg) {
  super(msg);
 }
}

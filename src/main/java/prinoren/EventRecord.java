package prinoren;

/**
 * One monitor event as PrinoRen logs it, EventStore keeps it in table ep_mm and EventReporter
 * sends it. id is the row id once stored.
 */
class EventRecord
{
	int id;
	String product;
	String build;
	String module;
	String version;
	String key;
	String label;
	int count;
	long cost;
	int type;
	long time;
}

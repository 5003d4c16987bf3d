/*
 * Carries the type List<ReceiptDetailsTask.ReceiptEntry> for JSON parsing, along with a reference
 * to the owning task.
 */
package app.group.load;

import app.json.reflect.TypeHolder;

import java.util.List;

class ItemListType extends TypeHolder<List<ReceiptDetailsTask.ReceiptEntry>>
{
	final ReceiptDetailsTask owner;
	ItemListType(ReceiptDetailsTask owner)
	{
		this.owner=owner;
	}
}

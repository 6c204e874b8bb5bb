/*
 * Checks the group filters against fill's inquiries for user 1001. It also checks that no filter
 * is given when isolation is off or its parameter row is gone.
 */
package kd.scm.sou.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MemoryStore;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.sou.example.SouServiceExample;

class SouGroupParamerterServiceImpTest {
	private final ISouGroupParamerterService service = new SouGroupParamerterServiceImp();

	@BeforeEach
	void fill() {
		SouServiceExample.fill();
	}

	private static List<Long> inquiries(QFilter filter) {
		return QueryServiceHelper.query("sou_inquiry", "id", new QFilter[] { filter }, null).stream()
				.map(row -> row.getLong("id")).collect(Collectors.toList());
	}

	@Test
	void filterLetsThroughTheUsersEnabledGroups() {
		// The filter leaves out 3300 (disabled group 33), 3400 (another user's group 34) and 3500,
		// but 3000, with group 0, gets through.
		assertEquals(Arrays.asList(3000L, 3100L, 3200L), inquiries(service.getCurrUserGroupFilter("person")));
		// The untyped filter also lets through 3500, whose person is 0.
		assertEquals(Arrays.asList(3000L, 3100L, 3200L, 3500L), inquiries(service.getCurrUserGroupFilter()));
	}

	@Test
	void noFilterWhenIsolationIsOffOrAbsent() {
		// find returns the stored row itself, so this set changes what the service reads.
		MemoryStore.find("bas_sysctrlparameter").get(0).set("data", "{\"foperatorgroupisolate\":false}");
		assertNull(service.getCurrUserGroupFilter("person"));
		MemoryStore.clear();
		assertNull(service.getCurrUserGroupFilter("person"));
	}
}

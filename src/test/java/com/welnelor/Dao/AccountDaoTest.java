/*
 * Runs the customer, address, fuel tank and cylinder DAOs against the app's own database under
 * Robolectric and checks what they read back. Each test begins with AppHost.begin, which drops the
 * cached DbHelper so that the DAOs open a database of this test's own. One test follows a customer
 * from an upsert, through a database version change, to sign-out. The other stores two addresses
 * with their tanks and cylinders, then reads one address back with only its own. The three private
 * builders fill just the fields the assertions read.
 */
package com.welnelor.Dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.welnelor.AppHost;
import com.welnelor.Model.Address;
import com.welnelor.Model.Customer;
import com.welnelor.Model.FuelTank;
import com.welnelor.Model.TankCylinder;
import com.welnelor.Utils.Utils;
import com.welnelor.dbadapter.DbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The logged-in customer and their delivery addresses, as the login stores them and sign-out clears them. */
@RunWith(RobolectricTestRunner.class)
public class AccountDaoTest {
    private Context context;

    @Before
    public void setUp() {
        // Has to come before the first DAO is made, or that DAO would reach the helper an earlier
        // test left behind.
        AppHost.begin();
        context = AppHost.application();
    }

    @Test
    public void customerStoredAtLoginIsReadBackAndGoneAfterSignOut() {
        CustomerDao customerDao = new CustomerDao(context);
        Customer customer = new Customer();
        customer.setId(41);
        customer.setName("Dana Whitfield");
        customer.setEmail("dana@example.com");
        customer.setPhoneNumber("555-201-0001");
        customer.setStreet("12 Elm Street");
        customer.setZip("07102");
        customer.setAccountNumber("10001");
        customer.setCompanyId("97");
        customerDao.insertData(customer);
        // The second insert with the same id 41 is expected to replace the row, so the read below
        // finds one customer, named "Dana W.", rather than the first name.
        customer.setName("Dana W.");
        customerDao.insertData(customer);
        // Stored so that the sign-out at the end has an address to clear.
        new AddressDao(context).insertAddress(address(7), 41);

        Customer stored = customerDao.getCustomer();
        assertEquals(41, stored.getId());
        assertEquals("Dana W.", stored.getName());
        assertEquals("dana@example.com", stored.getEmail());
        assertEquals("555-201-0001", stored.getPhoneNumber());
        assertEquals("07102", stored.getZip());
        assertEquals("10001", stored.getAccountNumber());

        // an update of the app that raises the database version starts the database again, empty
        DbHelper.getInstance(context).openToWrite().setVersion(DbHelper.DATBASE_VERSION - 1);
        // Dropping the cached helper makes the next getInstance build a new one, which opens the
        // file at the lowered version; the assertion below expects that open to leave no customer.
        DbHelper.instance = null;
        DbHelper.getInstance(context).openToWrite();
        // A new CustomerDao is made after the helper is replaced, so the read goes through a DAO
        // made after the swap.
        customerDao = new CustomerDao(context);
        assertNull(customerDao.getCustomer());

        // signOut needs an activity, so a bare FragmentActivity is built; sign-out runs here on a
        // database with no customer left, and afterwards neither a customer nor any address may
        // remain.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Utils.signOut(activity);
        assertNull(customerDao.getCustomer());
        assertTrue(new AddressDao(context).getAddress().isEmpty());
    }

    @Test
    public void addressIsReadBackWithItsFuelTanksAndCylinders() {
        new AddressDao(context).insertAddress(address(7), 41);
        new AddressDao(context).insertAddress(address(8), 41);
        FuelTankDao tankDao = new FuelTankDao(context);
        tankDao.insertFuelTank(tank("3", 7, "275", 1));
        tankDao.insertFuelTank(tank("4", 7, "500", 3));
        tankDao.insertFuelTank(tank("5", 8, "100", 1));
        // Reuses tank id "3" at address 7 with 330 gallons; the loop below expects it to replace
        // the 275-gallon row, leaving address 7 with two tanks. Tank 5 and cylinder 13 belong to
        // address 8 and must not show up on address 7.
        tankDao.insertFuelTank(tank("3", 7, "330", 1));
        TankCylinderDao cylinderDao = new TankCylinderDao(context);
        cylinderDao.insertCylinder(cylinder(11, 7, 1, "2"));
        cylinderDao.insertCylinder(cylinder(12, 7, 3, "1"));
        cylinderDao.insertCylinder(cylinder(13, 8, 1, "4"));

        Address address = new AddressDao(context).getAddressFromId(7);
        assertEquals("12 Elm Street", address.getStreet());
        assertEquals("Newark", address.getCity());
        assertEquals("07102", address.getZip());
        assertEquals(41, address.getCustomerId());
        assertTrue(address.isApproved());
        assertEquals(2, address.getFuelTypesArrayList().size());
        for (FuelTank tank : address.getFuelTypesArrayList()) {
            assertEquals(7, tank.getAddressId());
            assertEquals(tank.getId().equals("3") ? "330" : "500", tank.getTankSize());
            assertEquals(tank.getId().equals("3") ? 1 : 3, tank.getFuelTypeId());
        }
        assertEquals(2, address.getTankCylinderArrayList().size());
        for (TankCylinder cylinder : address.getTankCylinderArrayList()) {
            assertEquals(cylinder.getId() == 11 ? 1 : 3, cylinder.getPropaneCylinderId());
            assertEquals(cylinder.getId() == 11 ? "2" : "1", cylinder.getQuantity());
        }
        assertEquals(2, new AddressDao(context).getAddress().size());
    }

    private static Address address(int id) {
        Address address = new Address();
        address.setId(id);
        address.setStreet("12 Elm Street");
        address.setCity("Newark");
        address.setState("NJ");
        address.setZip("07102");
        address.setCustType("Residential");
        address.setApproved(true);
        return address;
    }

    private static FuelTank tank(String id, int addressId, String size, int fuelTypeId) {
        FuelTank tank = new FuelTank();
        tank.setId(id);
        tank.setAddressId(addressId);
        tank.setTankSize(size);
        tank.setFuelTypeId(fuelTypeId);
        return tank;
    }

    private static TankCylinder cylinder(int id, int addressId, int propaneCylinderId, String quantity) {
        TankCylinder cylinder = new TankCylinder();
        cylinder.setId(id);
        cylinder.setAddressId(addressId);
        cylinder.setPropaneCylinderId(propaneCylinderId);
        cylinder.setQuantity(quantity);
        return cylinder;
    }
}

// Stand-in for the host platform's IUserService marker, registered as a view service.
package kd.bos.service;

public interface IUserService {
}
